// Replacement for the custom QR generator library (not served): zxing encodes the payload with
// high error correction, so the logo leaves it readable, and the modules are set pixel by pixel.
// Module and eye shapes are drawn as plain squares.
package com.github.alexzhirkevich.customqrgenerator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.github.alexzhirkevich.customqrgenerator.style.QrColor
import com.github.alexzhirkevich.customqrgenerator.style.QrColors
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

interface QrCodeGenerator {
    fun generateQrCode(data: QrData, options: QrOptions): Bitmap
    suspend fun generateQrCodeSuspend(data: QrData, options: QrOptions): Bitmap
}

class QrGenerator : QrCodeGenerator {
    override suspend fun generateQrCodeSuspend(data: QrData, options: QrOptions) = generateQrCode(data, options)

    override fun generateQrCode(data: QrData, options: QrOptions): Bitmap {
        val matrix = Encoder.encode(data.payload, ErrorCorrectionLevel.H, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).matrix
        val n = matrix.width
        val size = options.size
        val code = (size * (1 - options.padding)).toInt()
        val offset = (size - code) / 2
        val colors = options.colors
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = options.background
        if (background == null) {
            bitmap.eraseColor(colors.light.colorAt(0.5f, 0.5f))
        } else {
            val inset = (size * background.padding / 2).toInt()
            background.drawable.setBounds(inset, inset, size - inset, size - inset)
            background.drawable.draw(canvas)
        }
        // Modules under the logo and its padding are left light.
        val logo = options.logo
        val cleared = logo?.let { code * it.size * (1 + it.padding.value) / 2 } ?: 0f
        val pixels = IntArray(code * code)
        bitmap.getPixels(pixels, 0, code, offset, offset, code, code)
        for (y in 0 until code) for (x in 0 until code) {
            // The code area holds the matrix inside a quiet zone of four light modules.
            val col = x * (n + 8) / code - 4
            val row = y * (n + 8) / code - 4
            val fx = (x + 0.5f) / code
            val fy = (y + 0.5f) / code
            val underLogo = Math.abs(x - code / 2f) < cleared && Math.abs(y - code / 2f) < cleared
            val dark = col in 0 until n && row in 0 until n && matrix.get(col, row).toInt() == 1 && !underLogo
            val color = (if (dark) eyeColor(col, row, n, colors) ?: colors.dark else colors.light).colorAt(fx, fy)
            // A transparent light module lets the background show through.
            if (dark || Color.alpha(color) != 0) pixels[y * code + x] = color
        }
        bitmap.setPixels(pixels, 0, code, offset, offset, code, code)
        logo?.let {
            val half = (code * it.size / 2).toInt()
            it.drawable.setBounds(size / 2 - half, size / 2 - half, size / 2 + half, size / 2 + half)
            it.drawable.draw(canvas)
        }
        return bitmap
    }

    /** The frame's or the ball's colour for a module of a finder pattern, else null. */
    private fun eyeColor(col: Int, row: Int, n: Int, colors: QrColors): QrColor? {
        val c = if (col >= n - 7) col - (n - 7) else col
        val r = if (row >= n - 7) row - (n - 7) else row
        if (c !in 0..6 || r !in 0..6 || (col >= n - 7 && row >= n - 7)) return null
        return if (c in 2..4 && r in 2..4) colors.ball else colors.frame
    }
}
