/*
 * Lets the user crop an image and runs text recognition on it, showing the recognized text in a
 * bottom sheet. A scan tap checks permissions, then launches the cropper, and the crop callback
 * stores the result in finalUri and bitmap. Only after a successful decode does it make the detect
 * button visible. A detect tap tries the cloud document recognizer first and falls back to the
 * on-device recognizer when that fails. The banner ad is paused, resumed and destroyed alongside
 * the fragment's own lifecycle calls.
 */
package com.quavivel.projectscan

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.FragmentOCRBinding
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.firebase.FirebaseApp
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.IOException

class OCRFragment : Fragment() {

    private lateinit var binding: FragmentOCRBinding
    /**
     * Assigned only in the crop callback and read by both recognition methods, so recognition
     * needs a successful crop first or the lateinit access throws.
     */
    lateinit var bitmap: Bitmap
    lateinit var finalUri : Uri

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOCRBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AdManager.initializeBannerAds(requireContext(), binding.bannerAd)

        // Without permission the tap only sends a request and does not start cropping, so the user
        // must tap again after granting.
        binding.btnScan.setOnClickListener {

            if (checkPermission()) {
                startCrop()
            } else {
                Toast.makeText(requireActivity(), "Allow all permissions", Toast.LENGTH_SHORT).show()
                requestPermission()
            }
        }
        binding.btnDetectText.setOnClickListener {
            processImage()
        }
    }

    fun processImage() {
        // The disabled button keeps a second tap from starting a parallel task while this one
        // runs. On cloud failure it stays disabled until processImageOffline's listeners re-enable
        // it.
        binding.btnDetectText.isEnabled = false
        binding.progressView.visibility = View.VISIBLE
        FirebaseApp.getInstance()
        FirebaseApp.initializeApp(requireActivity())
        // The cloud document recognizer is tried first, and its failure listener hands the same
        // bitmap to the on-device path.
        val detector = FirebaseVision.getInstance().cloudDocumentTextRecognizer
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        // A listener that runs after the user has left the screen does nothing.
        detector.processImage(image).addOnSuccessListener { result ->
            if (!isAdded) return@addOnSuccessListener
            binding.progressView.visibility = View.GONE
            binding.btnDetectText.isEnabled = true
            binding.btnDetectText.setText("Re-detect")
            // The recognized text reaches the bottom sheet through its constructor.
            val bottomSheetFragment = OCRBottomSheetFragment(result.text)
            bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
        }.addOnFailureListener {
            // Fall back to on-device recognition when the cloud recognizer fails
            if (isAdded) processImageOffline()
        }
    }

    /**
     * Runs the on-device recognizer and is the last attempt. On failure the button reads "Retry",
     * and the next tap restarts from the cloud recognizer in processImage.
     */
    fun processImageOffline() {
        binding.btnDetectText.isEnabled = false
        binding.progressView.visibility = View.VISIBLE
        FirebaseApp.getInstance()
        FirebaseApp.initializeApp(requireActivity())
        val detector = FirebaseVision.getInstance().onDeviceTextRecognizer
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        detector.processImage(image).addOnSuccessListener { result ->
            if (!isAdded) return@addOnSuccessListener
            binding.progressView.visibility = View.GONE
            binding.btnDetectText.isEnabled = true
            val bottomSheetFragment = OCRBottomSheetFragment(result.text)
            bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)
            binding.btnDetectText.setText("Re-detect")
        }.addOnFailureListener { exception ->
            if (!isAdded) return@addOnFailureListener
            binding.btnDetectText.isEnabled = true
            binding.progressView.visibility = View.GONE
            binding.btnDetectText.setText("Retry")
            Toast.makeText(requireActivity(), "Scan Failed: Couldn't read the image!", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * The options pass no source uri, turn crop guidelines on and request PNG output.
     */
    private fun startCrop() {
        cropImage.launch(
            CropImageContractOptions(null, CropImageOptions().apply {
                guidelines = CropImageView.Guidelines.ON
                outputCompressFormat = Bitmap.CompressFormat.PNG
            })
        )
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, before it starts, as the Activity Result API requires.
     */
    private val cropImage =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {

                // The non-null assertion throws if a successful result carries no content uri.
                finalUri = result.uriContent!!

                // use the cropped image
                binding.imageView.setImageURI(finalUri)

                // An image that can't be read takes the else branch, like one that can't be decoded.
                val read = try { MediaStore.Images.Media.getBitmap(requireActivity().contentResolver , finalUri) } catch (e: IOException) { null }

                // On a failed decode the detect button and image are hidden and the tips shown
                // again, while bitmap keeps any earlier value.
                if (read != null){
                    bitmap = read
                    binding.btnDetectText.visibility =  View.VISIBLE
                    binding.imageView.visibility =  View.VISIBLE
                    binding.btnDetectText.setText("Detect Text")
                    binding.tipsLayout.visibility =  View.GONE
                } else {
                    binding.btnDetectText.visibility =  View.GONE
                    binding.imageView.visibility =  View.GONE
                    binding.tipsLayout.visibility =  View.VISIBLE
                }

            } else {
                // an error occurred
            }
        }

    private fun checkPermission(): Boolean {
        // On API 33 and above only CAMERA is checked. Below that, all three permissions must be
        // granted, for example storage granted but camera denied returns false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (ContextCompat.checkSelfPermission(
                requireActivity(),
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED)
        } else {
            (ContextCompat.checkSelfPermission(
                requireActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
            &&
                    (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED)
            &&
                    (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        android.Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun requestPermission() {
        // The same three permissions are requested whatever the API level, with the fixed request
        // code 100.
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ), 100
        )
    }

    /**
     * Pausing the banner before super and resuming it after super brackets the fragment's inactive
     * period.
     */
    override fun onPause() {
        AdManager.bannerAdPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdManager.bannerAdResume()
    }

    /**
     * The banner is released in onDestroy rather than onDestroyView, so it outlives the view
     * binding between those calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdManager.bannerAdDestroy()
    }

}
