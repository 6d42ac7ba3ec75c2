/*
 * Reads barcodes either live from the camera or from a gallery picture the user crops, and shows
 * each decoded value in a bottom sheet labelled by its kind. Camera scans go through the quickie
 * scanner contract, whose result arrives in sendScanData. Gallery picks go through the cropper
 * contract, whose returned file is decoded with ML Kit. Both paths map content kinds onto the same
 * labels: email, phone, url, wifi, sms and other. The fragment also passes its own pause, resume
 * and destroy events on to the banner ad set up when its view is created.
 */
package com.quavivel.projectscan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.FragmentScanBinding
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import io.github.g00fy2.quickie.QRResult
import io.github.g00fy2.quickie.ScanCustomCode
import io.github.g00fy2.quickie.config.BarcodeFormat
import io.github.g00fy2.quickie.config.ScannerConfig
import io.github.g00fy2.quickie.content.QRContent
import java.io.IOException

class ScanFragment : Fragment() {

    /**
     * Read at every camera tap as the only entry in the format list, so a change takes effect on
     * the next scan. It has no visibility modifier, so code outside the fragment can set it.
     */
    var selectedBarcodeFormat = BarcodeFormat.FORMAT_ALL_FORMATS
    /**
     * Assigned in the crop callback just before scanner.process reads it. Being lateinit, it
     * throws if read before a picture has loaded.
     */
    private lateinit var image: InputImage

    private lateinit var binding: FragmentScanBinding
    /**
     * Launchers are registered during construction, as the Activity Result API requires. Camera
     * results are routed to sendScanData.
     */
    private val scanCustomCode = registerForActivityResult(ScanCustomCode(), ::sendScanData)
    /**
     * The answer is only logged. A grant does not start the scanner, so the user has to tap the
     * camera card again.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                Log.i("Permission: ", "Granted")
            } else {
                Log.i("Permission: ", "Denied")
            }
        }
    /**
     * Work is done only when the crop succeeds; a cancelled or failed crop reaches the empty else
     * branch and shows nothing. On success, uriContent is asserted non-null.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // use the returned uri
            val uriContent = result.uriContent!!
            try {
                // Loading the picture from the content URI can throw IOException. In that case the
                // toast and early return stop the code before any scanner is created.
                image = InputImage.fromFilePath(requireActivity(), uriContent)
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(requireActivity(),"Scan Failed. Please Try Again",Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }

            // Processing is asynchronous. The image is decoded off this call, and the result or
            // failure arrives later in the listeners, which do nothing once the user has left
            // the screen.
            val scanner = BarcodeScanning.getClient()
            // The client is closed in the complete listener, which runs after either the success
            // or the failure listener.
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    if (!isAdded) return@addOnSuccessListener
                    // Each barcode found opens its own bottom sheet, so a picture with three codes
                    // stacks three sheets. Value types other than the six listed, such as contact
                    // info or geo, show nothing, and an empty list shows no message.
                    for (barcode in barcodes) {
                        when (barcode.valueType) {
                            Barcode.TYPE_EMAIL -> {
                                // rawValue is asserted non-null in every branch.
                                val bottomSheetFragment = ScanBottomSheetFragment("email", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                            Barcode.TYPE_PHONE -> {
                                val bottomSheetFragment = ScanBottomSheetFragment("phone", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                            Barcode.TYPE_URL -> {
                                val bottomSheetFragment = ScanBottomSheetFragment("url", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                            Barcode.TYPE_WIFI -> {
                                val bottomSheetFragment = ScanBottomSheetFragment("wifi", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                            Barcode.TYPE_SMS -> {
                                val bottomSheetFragment = ScanBottomSheetFragment("sms", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                            Barcode.TYPE_TEXT -> {
                                // Plain text gets the label "other", the same label the camera
                                // path uses for its fallback.
                                val bottomSheetFragment = ScanBottomSheetFragment("other", barcode.rawValue!!)
                                bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                            }
                        }
                    }
                }
                .addOnFailureListener {
                    if (!isAdded) return@addOnFailureListener
                    Toast.makeText(requireActivity(),"Scan Failed. Please Try Again",Toast.LENGTH_SHORT).show()
                }
                .addOnCompleteListener { scanner.close() }
        } else {
            // an error occurred
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner is set up each time the view is created. The pause, resume and destroy calls
        // further down act on it through AdManager.
        AdManager.initializeBannerAds(requireContext(),binding.bannerAd)
        binding.cardCamera.setOnClickListener {
            // Permission is checked at every tap, so a grant or revoke made in system settings is
            // picked up. Only a granted permission launches the scanner; both other branches
            // request it.
            when {
                // if the user has granted permission, loads ML Kit Code Scanner, otherwise permission is requested
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) -> {
                    scanCustomCode.launch(
                        ScannerConfig.build {
                            // Only the one selected format is passed. The default,
                            // FORMAT_ALL_FORMATS, accepts any format.
                            setBarcodeFormats(listOf(selectedBarcodeFormat))
                            setOverlayStringRes(R.string.scanning)
                            setOverlayDrawableRes(R.drawable.scanning)
                            setHapticSuccessFeedback(false)
                            // The scanner screen offers a torch toggle, does not vibrate on
                            // success, and uses the back camera.
                            setShowTorchToggle(true)
                            setHorizontalFrameRatio(1.1F)
                            setUseFrontCamera(false)
                        }
                    )
                }
                PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) -> {
                    onClickRequestPermission()
                }
                else -> {
                    onClickRequestPermission()
                }
            }
        }

        binding.cardGallery.setOnClickListener{
            startCrop()
        }
    }

    private fun startCrop() {
        // No starting URI is given and the camera source is switched off, so the cropper asks the
        // user to pick a gallery picture. Camera scanning stays on the other card. The cropped
        // result is written as PNG before ML Kit reads it.
        cropImage.launch(
            CropImageContractOptions(null, CropImageOptions().apply {
                imageSourceIncludeGallery = true
                imageSourceIncludeCamera = false
                guidelines = CropImageView.Guidelines.ON
                outputCompressFormat = Bitmap.CompressFormat.PNG
            })
        )
    }


    /**
     * Each recognised success subtype maps to its label, and any other content goes to "other"
     * with its raw value. A cancel is silent, a missing permission shows a toast, and an error
     * logs the exception's class name and message before showing the generic failure toast.
     */
    private fun sendScanData(res: QRResult) {
        when (res) {
            is QRResult.QRSuccess -> {
                // Checks are made in order, and the first match wins.
                when (res.content) {
                    is QRContent.Url -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("url", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                    is QRContent.Wifi -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("wifi", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                    is QRContent.Phone -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("phone", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                    is QRContent.Sms -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("sms", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                    is QRContent.Email -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("email", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                    else -> {
                        val bottomSheetFragment = ScanBottomSheetFragment("other", res.content.rawValue)
                        bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
                    }
                }
            }
            QRResult.QRUserCanceled -> { }
            QRResult.QRMissingPermission -> {
                Toast.makeText(requireActivity(),"Missing permission",Toast.LENGTH_SHORT).show()
            }
            is QRResult.QRError -> {
                Log.e("QRError", "${res.exception.javaClass.simpleName}: ${res.exception.localizedMessage}")
                Toast.makeText(requireActivity(),"Scan Failed. Please Try Again",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onClickRequestPermission() {
        // Both branches launch the same system request, so the rationale check does not change
        // what happens. No explanation is shown before the dialog.
        when {
            ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA) -> {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
            else -> {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    override fun onPause() {

        // The ad is paused before the fragment's own pause runs. On resume, the order is reversed.
        AdManager.bannerAdPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdManager.bannerAdResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The ad is released only when the fragment itself is destroyed, not when its view is torn
        // down.
        AdManager.bannerAdDestroy()
    }


}
