package com.quavivel.projectscan

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

private val live = mutableListOf<ActivityController<MainActivity>>()

/** Starts MainActivity after ending those of earlier tests, which a night mode change would recreate. */
fun startMainController(): ActivityController<MainActivity> {
    live.onEach { it.pause().stop().destroy() }.clear()
    // An exception that reaches the main thread's handler ends the app, so it fails the test.
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { live += it }
}

fun startMain(): MainActivity = startMainController().get()

/** Follows a navigation action from the home grid and returns the fragment it opens. */
fun MainActivity.open(action: Int): Fragment {
    host().navController.navigate(action)
    idle()
    return host().childFragmentManager.primaryNavigationFragment!!
}

fun MainActivity.host() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that ends on another thread. */
fun waitUntil(condition: () -> Boolean) {
    repeat(1500) {
        idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in time")
}

/** Goes back from the open screen at once, as Back does, then runs the main looper while its work ends. */
fun MainActivity.leaveWhileWorking() {
    host().navController.popBackStack()
    host().childFragmentManager.executePendingTransactions()
    repeat(100) { idle(); Thread.sleep(20) }
}

inline fun <reified T : Fragment> MainActivity.shown(): List<T> = supportFragmentManager.fragments.filterIsInstance<T>()

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** A content Uri, as the cropper gives, whose stream is the image as PNG. */
fun pngUri(image: BufferedImage): Uri {
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    val uri = Uri.parse("content://crops/${System.nanoTime()}.png")
    shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
    return uri
}

/** Answers the cropper that the fragment started, as CropImageActivity does; returns its options. */
fun Activity.deliverCrop(uri: Uri?): CropImageOptions {
    val started = shadowOf(this).nextStartedActivityForResult.intent
    val result = CropImage.ActivityResult(uri, uri, null, FloatArray(0), Rect(), 0, Rect(), 1)
    shadowOf(this).receiveResult(started, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
        Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
    return started.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE")!!.getParcelable("CROP_IMAGE_EXTRA_OPTIONS")!!
}

fun qrImage(text: String): BufferedImage {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    return BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).apply {
        for (x in 0 until 300) for (y in 0 until 300) setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    }
}

fun decode(bitmap: Bitmap): Result {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
}

fun grantCamera(activity: Activity) = shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
