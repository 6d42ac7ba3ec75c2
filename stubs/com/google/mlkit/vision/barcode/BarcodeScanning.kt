// Replacement for ML Kit's barcode scanning (native Android code that can't run here): zxing
// decodes every barcode in the image off the main thread, and its result parsing gives the type.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.concurrent.Executors

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner()
}

class BarcodeScanner internal constructor() {
    fun process(image: InputImage): Task<List<Barcode>> = Tasks.call(executor) {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(source, mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: NotFoundException) {
            emptyArray()
        }
        results.map { Barcode(it.text, valueType(ResultParser.parseResult(it).type)) }
    }

    // zxing holds no native detector, so closing has nothing to release.
    fun close() {}

    /**
     * ML Kit's TYPE_DRIVER_LICENSE is never given here, unlike the real scanner; a licence's code
     * gets whatever type zxing's result parser assigns.
     */
    private fun valueType(type: ParsedResultType) = when (type) {
        ParsedResultType.URI -> Barcode.TYPE_URL
        ParsedResultType.EMAIL_ADDRESS -> Barcode.TYPE_EMAIL
        ParsedResultType.TEL -> Barcode.TYPE_PHONE
        ParsedResultType.SMS -> Barcode.TYPE_SMS
        ParsedResultType.WIFI -> Barcode.TYPE_WIFI
        ParsedResultType.TEXT -> Barcode.TYPE_TEXT
        ParsedResultType.ADDRESSBOOK -> Barcode.TYPE_CONTACT_INFO
        ParsedResultType.GEO -> Barcode.TYPE_GEO
        ParsedResultType.CALENDAR -> Barcode.TYPE_CALENDAR_EVENT
        ParsedResultType.ISBN -> Barcode.TYPE_ISBN
        ParsedResultType.PRODUCT -> Barcode.TYPE_PRODUCT
        else -> Barcode.TYPE_UNKNOWN
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
