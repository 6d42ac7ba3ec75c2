// Replacement for the custom QR generator library (not served): the style types the app names.
// Shapes are kept as given; the generator draws plain squares.
package com.github.alexzhirkevich.customqrgenerator.style

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.math.hypot

/** A colour at a point of the code area, given as fractions of its side. */
interface QrColor {
    fun colorAt(x: Float, y: Float): Int

    class Solid(val color: Int) : QrColor {
        override fun colorAt(x: Float, y: Float) = color
    }

    /** startColor at the centre, endColor at the corners. */
    class RadialGradient(val startColor: Int, val endColor: Int) : QrColor {
        override fun colorAt(x: Float, y: Float): Int {
            val t = (hypot(x - 0.5f, y - 0.5f) / 0.7072f).coerceIn(0f, 1f)
            fun mix(a: Int, b: Int) = (a + (b - a) * t).toInt()
            return Color.argb(
                mix(Color.alpha(startColor), Color.alpha(endColor)), mix(Color.red(startColor), Color.red(endColor)),
                mix(Color.green(startColor), Color.green(endColor)), mix(Color.blue(startColor), Color.blue(endColor))
            )
        }
    }
}

/** A texture drawn on a canvas the size of the code area. */
interface QrCanvasColor {
    fun draw(canvas: Canvas)
}

fun QrCanvasColor.toQrColor(size: Int): QrColor {
    val texture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    val pixels = IntArray(size * size).also { texture.getPixels(it, 0, size, 0, 0, size, size) }
    return object : QrColor {
        override fun colorAt(x: Float, y: Float) =
            pixels[(y * size).toInt().coerceIn(0, size - 1) * size + (x * size).toInt().coerceIn(0, size - 1)]
    }
}

class QrColors(
    val dark: QrColor = QrColor.Solid(Color.BLACK),
    val light: QrColor = QrColor.Solid(Color.WHITE),
    val frame: QrColor? = null,
    val ball: QrColor? = null,
    val symmetry: Boolean = false
)

/** padding is the share of the bitmap's side left around the image. */
class QrBackgroundImage(val drawable: Drawable, val padding: Float)

sealed class QrLogoPadding(val value: Float) {
    /** Modules are cleared this share of the logo's size around it. */
    class Accurate(value: Float) : QrLogoPadding(value)
}

sealed class QrLogoShape {
    object Circle : QrLogoShape()
}

/** size is the logo's share of the code area's side. */
class QrLogo(val drawable: Drawable, val size: Float, val padding: QrLogoPadding, val shape: QrLogoShape)

class QrElementsShapes(
    val darkPixel: QrPixelShape? = null,
    val ball: QrBallShape? = null,
    val frame: QrFrameShape? = null
)

sealed class QrPixelShape {
    class RoundCorners(val corner: Float = 0.5f) : QrPixelShape()
}

sealed class QrBallShape {
    class RoundCorners(val corner: Float) : QrBallShape()
}

sealed class QrFrameShape {
    class RoundCorners(val corner: Float, val outer: Boolean = true, val inner: Boolean = true) : QrFrameShape()
}
