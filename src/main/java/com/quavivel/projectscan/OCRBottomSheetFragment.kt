package com.quavivel.projectscan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows the text read from an image, selectable so it can be copied.
 */
class OCRBottomSheetFragment() : BottomSheetDialogFragment() {
    // The text is kept in the arguments, so Android can rebuild the sheet after a rotation.
    constructor(text: String) : this() {
        arguments = Bundle().apply { putString("text", text) }
    }
    val text: String get() = requireArguments().getString("text")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = this@OCRBottomSheetFragment.text
            setTextIsSelectable(true)
            setBackgroundResource(R.drawable.rounded_dialog)
            setPadding(48, 48, 48, 48)
        }

    override fun getTheme(): Int = R.style.BottomSheetDialogStyle
}
