// Replacement for Firebase ML Vision's text recogniser: it writes the bitmap to a PNG file and
// hands it to Debian's tesseract off the main thread. The Task fails when tesseract fails.
package com.google.firebase.ml.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class FirebaseVisionText(val text: String)

class FirebaseVisionTextRecognizer {
    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> = Tasks.call(executor) {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val text = process.inputStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed")
            FirebaseVisionText(text.trim())
        } finally {
            png.delete()
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
