/*
 * Kinds of dashboard entries; DashboardFragment branches on them to pick a destination.
 */
package com.quavivel.projectscan

enum class DashboardItemType{
    SCAN_QR,
    OCR,
    GENERATE_QR,
    ABOUT,
    DARK_MODE,
    GENERATE_BAR
}
