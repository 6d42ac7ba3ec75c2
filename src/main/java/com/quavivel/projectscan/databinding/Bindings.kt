/*
 * Wraps each inflated layout in a small class that looks up the views the screens and list rows
 * use, once, at construction. Callers then hold typed fields instead of repeating findViewById.
 * Every class takes the layout root, and its companion inflate picks the matching layout resource
 * and passes the parent and the attach flag straight to LayoutInflater. The lookups run in the
 * constructor and are assigned to non-null typed fields. A layout lacking one of the listed ids
 * therefore fails when the binding is built, not when the field is first read.
 */
package com.quavivel.projectscan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.nick.mowen.linkpreview.view.LinkPreview
import com.quavivel.projectscan.R

// Hand-written view bindings: no view-binding generator runs in this build. Each holds its
// layout's root and the views that the code uses.

class FragmentDashboardBinding(val root: View) {
    val dashboardRV: RecyclerView = root.findViewById(R.id.dashboardRV)
    val bannerAd: AdView = root.findViewById(R.id.bannerAd)

    companion object {
        // With attachToParent false, as the adapter passes it, the root is the inflated layout
        // itself. With true, LayoutInflater returns the parent instead, and every lookup then
        // searches the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDashboardBinding(inflater.inflate(R.layout.fragment_dashboard, parent, attachToParent))
    }
}

/**
 * One grid cell. DashboardAdapter makes one per view holder and rewrites icon and title on every
 * bind.
 */
class ItemDashboardBinding(val root: View) {
    val icon: ImageView = root.findViewById(R.id.icon)
    val title: TextView = root.findViewById(R.id.title)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemDashboardBinding(inflater.inflate(R.layout.item_dashboard, parent, attachToParent))
    }
}

/**
 * cardCamera and cardGallery are typed as plain View, which is enough for the taps that start the
 * camera scanner and the gallery crop.
 */
class FragmentScanBinding(val root: View) {
    val cardCamera: View = root.findViewById(R.id.cardCamera)
    val cardGallery: View = root.findViewById(R.id.cardGallery)
    val bannerAd: AdView = root.findViewById(R.id.bannerAd)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentScanBinding(inflater.inflate(R.layout.fragment_scan, parent, attachToParent))
    }
}

/**
 * Controls for the QR generator. autoCompleteTextView picks the content type, and the radio
 * buttons pick default or custom style, then colour, frame and logo. customLayout is the group
 * revealed when custom is chosen, and imgLogo shows a cropped gallery logo.
 */
class FragmentGenerateBinding(val root: View) {
    val autoCompleteTextView: AutoCompleteTextView = root.findViewById(R.id.autoCompleteTextView)
    val inputTextQr: EditText = root.findViewById(R.id.inputTextQr)
    val defaultQ: RadioButton = root.findViewById(R.id.defaultQ)
    val custom: RadioButton = root.findViewById(R.id.custom)
    val customLayout: View = root.findViewById(R.id.customLayout)
    val defaultColor: RadioButton = root.findViewById(R.id.defaultColor)
    val black: RadioButton = root.findViewById(R.id.black)
    val blue: RadioButton = root.findViewById(R.id.blue)
    val redViolet: RadioButton = root.findViewById(R.id.redViolet)
    val defaultFrame: RadioButton = root.findViewById(R.id.defaultFrame)
    val noFrame: RadioButton = root.findViewById(R.id.noFrame)
    val defaultLogo: RadioButton = root.findViewById(R.id.defaultLogo)
    val logoGallery: RadioButton = root.findViewById(R.id.logoGallery)
    val imgLogo: ImageView = root.findViewById(R.id.imgLogo)
    val btnGenerate: Button = root.findViewById(R.id.btnGenerate)
    val progressView: View = root.findViewById(R.id.progressView)
    val bannerAd: AdView = root.findViewById(R.id.bannerAd)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentGenerateBinding(inflater.inflate(R.layout.fragment_generate, parent, attachToParent))
    }
}

/**
 * Barcode screen: one text field and a button, with no style choices or banner slot.
 */
class FragmentGenerateBarBinding(val root: View) {
    val inputTextBar: EditText = root.findViewById(R.id.inputTextBar)
    val btnGenerate: Button = root.findViewById(R.id.btnGenerate)
    /**
     * progressView is visible while a barcode is encoded and goes back to GONE when encoding
     * fails.
     */
    val progressView: View = root.findViewById(R.id.progressView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentGenerateBarBinding(inflater.inflate(R.layout.fragment_generate_bar, parent, attachToParent))
    }
}

/**
 * OCR screen. btnDetectText stays hidden and tipsLayout shown until a cropped image loads, then
 * the two swap. btnScan starts the crop.
 */
class FragmentOCRBinding(val root: View) {
    val btnScan: Button = root.findViewById(R.id.btnScan)
    val btnDetectText: Button = root.findViewById(R.id.btnDetectText)
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val tipsLayout: View = root.findViewById(R.id.tipsLayout)
    val progressView: View = root.findViewById(R.id.progressView)
    val bannerAd: AdView = root.findViewById(R.id.bannerAd)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentOCRBinding(inflater.inflate(R.layout.fragment_o_c_r, parent, attachToParent))
    }
}

/**
 * Scan result sheet. scanText shows the formatted result, cardCopy and cardShare act on the
 * copyable value, and cardCustom runs the type's own action. For links, progressView shows while
 * the preview loads into previewLink, then cardLink appears on success or customLayout on failure.
 */
class ScanBottomSheetBinding(val root: View) {
    val scanType: TextView = root.findViewById(R.id.scanType)
    val scanText: TextView = root.findViewById(R.id.scanText)
    val customText: TextView = root.findViewById(R.id.customText)
    val customImage: ImageView = root.findViewById(R.id.customImage)
    val cardCustom: View = root.findViewById(R.id.cardCustom)
    val cardCopy: View = root.findViewById(R.id.cardCopy)
    val cardShare: View = root.findViewById(R.id.cardShare)
    val cardLink: View = root.findViewById(R.id.cardLink)
    val previewLink: LinkPreview = root.findViewById(R.id.previewLink)
    val customLayout: View = root.findViewById(R.id.customLayout)
    val progressView: View = root.findViewById(R.id.progressView)
    val bannerAd: AdView = root.findViewById(R.id.bannerAd)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ScanBottomSheetBinding(inflater.inflate(R.layout.scan_bottom_sheet, parent, attachToParent))
    }
}
