package com.quavivel.projectscan

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows a generated QR code or barcode bitmap.
 */
class BottomSheetFragment(val bitmap: Bitmap) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply {
            setImageBitmap(bitmap)
            adjustViewBounds = true
            setBackgroundResource(R.drawable.rounded_dialog)
            setPadding(48, 48, 48, 48)
        }

    override fun getTheme(): Int = R.style.BottomSheetDialogStyle
}
