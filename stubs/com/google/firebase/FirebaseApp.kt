// Replacement for Firebase's FirebaseApp (Play services, not served): only the members the app
// calls. getInstance throws until initializeApp has run, as the real one does.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        private var default: FirebaseApp? = null

        @JvmStatic
        fun getInstance(): FirebaseApp =
            default ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp = default ?: FirebaseApp().also { default = it }
    }
}
