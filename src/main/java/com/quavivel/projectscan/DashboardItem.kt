/*
 * Defines a dashboard entry and the list of six entries in display order. Icon and title are
 * mutable so the theme toggle entry can be relabeled, while type never changes.
 */
package com.quavivel.projectscan

data class DashboardItem(
    var icon : Int,
    var title : String,
    val type: DashboardItemType

)

val dashboardItemList = listOf(
    DashboardItem(R.drawable.scan,"Scanner",DashboardItemType.SCAN_QR),
    DashboardItem(R.drawable.ocr,"Image to Text",DashboardItemType.OCR),
    DashboardItem(R.drawable.qr,"Generate QR Code",DashboardItemType.GENERATE_QR),
    DashboardItem(R.drawable.bar_code,"Generate Bar Code",DashboardItemType.GENERATE_BAR),
    DashboardItem(R.drawable.dark,"Dark Mode",DashboardItemType.DARK_MODE),
    DashboardItem(R.drawable.about,"About",DashboardItemType.ABOUT)
)
