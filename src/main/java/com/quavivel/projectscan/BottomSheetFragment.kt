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
class BottomSheetFragment() : BottomSheetDialogFragment() {
    // The bitmap is too large for the saved state, so a sheet that Android rebuilds after a
    // rotation has none and closes itself; the code is one tap away on its screen.
    var bitmap: Bitmap? = null

    constructor(bitmap: Bitmap) : this() {
        this.bitmap = bitmap
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply {
            setImageBitmap(bitmap)
            adjustViewBounds = true
            setBackgroundResource(R.drawable.rounded_dialog)
            setPadding(48, 48, 48, 48)
        }

    override fun onStart() {
        super.onStart()
        if (bitmap == null) dismiss()
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogStyle
}
