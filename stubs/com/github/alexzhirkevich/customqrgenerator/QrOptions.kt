// Replacement for the custom QR generator library (not served): how a code is drawn.
package com.github.alexzhirkevich.customqrgenerator

import com.github.alexzhirkevich.customqrgenerator.style.QrBackgroundImage
import com.github.alexzhirkevich.customqrgenerator.style.QrColors
import com.github.alexzhirkevich.customqrgenerator.style.QrElementsShapes
import com.github.alexzhirkevich.customqrgenerator.style.QrLogo

/** size is the bitmap's side; padding is the share of it left around the code. */
class QrOptions(
    val size: Int,
    val padding: Float,
    val background: QrBackgroundImage?,
    val logo: QrLogo?,
    val colors: QrColors,
    val elementsShapes: QrElementsShapes
) {
    class Builder(private val size: Int) {
        private var padding = 0f
        private var background: QrBackgroundImage? = null
        private var logo: QrLogo? = null
        private var colors = QrColors()
        private var shapes = QrElementsShapes()

        fun setPadding(padding: Float) = apply { this.padding = padding }
        fun setBackground(background: QrBackgroundImage) = apply { this.background = background }
        fun setLogo(logo: QrLogo) = apply { this.logo = logo }
        fun setColors(colors: QrColors) = apply { this.colors = colors }
        fun setElementsShapes(shapes: QrElementsShapes) = apply { this.shapes = shapes }
        fun build() = QrOptions(size, padding, background, logo, colors, shapes)
    }
}

/**
 * Unlike the library's builder scope, this one holds only colours and shapes, so a block passed to
 * createQrOptions can set no logo or background.
 */
class QrOptionsBuilderScope(val size: Int, val padding: Float) {
    var colors = QrColors()
    var elementsShapes = QrElementsShapes()
}

fun createQrOptions(size: Int, padding: Float, block: QrOptionsBuilderScope.() -> Unit): QrOptions {
    val scope = QrOptionsBuilderScope(size, padding).apply(block)
    return QrOptions.Builder(size).setPadding(padding).setColors(scope.colors)
        .setElementsShapes(scope.elementsShapes).build()
}
