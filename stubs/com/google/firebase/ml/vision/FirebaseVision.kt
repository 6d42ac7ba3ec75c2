// Replacement for Firebase ML Vision's text recognition (a cloud service and Play services, not
// served): both recognisers read the image with Debian's tesseract.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision private constructor() {
    val cloudDocumentTextRecognizer = FirebaseVisionTextRecognizer()
    val onDeviceTextRecognizer = FirebaseVisionTextRecognizer()

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance() = instance
    }
}
