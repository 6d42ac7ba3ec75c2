/*
 * Lets the user build a styled QR code from typed text and a chosen data type, then shows the
 * rendered bitmap in a bottom sheet. Click handlers on the style radios write the colour, frame
 * and logo into shared fields, and the crop result can replace the logo. The Generate handler
 * reads those fields and either builds a fixed gradient style or a custom style from them. It then
 * renders a 1024-pixel bitmap on an IO coroutine and switches to the main thread to show it.
 * Banner ads are paused, resumed and destroyed alongside the fragment's own lifecycle.
 */
package com.quavivel.projectscan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withRotation
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.FragmentGenerateBinding
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.github.alexzhirkevich.customqrgenerator.QrCodeGenerator
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.QrGenerator
import com.github.alexzhirkevich.customqrgenerator.QrOptions
import com.github.alexzhirkevich.customqrgenerator.createQrOptions
import com.github.alexzhirkevich.customqrgenerator.style.QrBackgroundImage
import com.github.alexzhirkevich.customqrgenerator.style.QrBallShape
import com.github.alexzhirkevich.customqrgenerator.style.QrCanvasColor
import com.github.alexzhirkevich.customqrgenerator.style.QrColor
import com.github.alexzhirkevich.customqrgenerator.style.QrColors
import com.github.alexzhirkevich.customqrgenerator.style.QrElementsShapes
import com.github.alexzhirkevich.customqrgenerator.style.QrFrameShape
import com.github.alexzhirkevich.customqrgenerator.style.QrLogo
import com.github.alexzhirkevich.customqrgenerator.style.QrLogoPadding
import com.github.alexzhirkevich.customqrgenerator.style.QrLogoShape
import com.github.alexzhirkevich.customqrgenerator.style.QrPixelShape
import com.github.alexzhirkevich.customqrgenerator.style.toQrColor

import java.io.FileNotFoundException

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenerateFragment : Fragment() {

    /**
     * Set in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding:FragmentGenerateBinding
    /**
     * An empty string means no type has been picked yet, and Generate refuses to run until the
     * dropdown sets one.
     */
    var selectedQRType = ""

    /**
     * These hold resource IDs, not colour values; ContextCompat.getColor resolves them only when
     * Generate builds the custom options.
     */
    private var qrColor = R.color.orange
    private var qrHighColor = R.color.white
    private var qrFrame = R.drawable.frame
    /**
     * Assigned in onViewCreated before any handler can fire, so the custom branch of Generate
     * always finds a drawable here.
     */
    private lateinit var qrLogo: Drawable

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // use the returned uri
            binding.imgLogo.setImageURI(result.uriContent!!)
            qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
            try {
                // The content resolver opens the cropped image, use closes the stream after
                // decoding, and any null stream or failed decode throws at the !! rather than
                // storing null.
                qrLogo = requireActivity().contentResolver.openInputStream(result.uriContent!!)!!.use { Drawable.createFromStream(it, result.uriContent!!.toString()) }!!
            }
            catch (e: FileNotFoundException) {
                qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
            }
        } else {
            // an error occurred
            // On a failed or cancelled crop, the logo, preview and radio all return to the
            // default.
            qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
            binding.imgLogo.setImageResource(R.drawable.logo)
            binding.defaultLogo.isChecked = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentGenerateBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AdManager.initializeBannerAds(requireContext(),binding.bannerAd)
        // qrLogo starts as the bundled logo, so a custom choice that Android restores after a
        // rotation still has one.
        qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!

        // Local and nullable so the Generate lambda can reassign it on each click; the coroutine
        // captures it and unwraps it with !!.
        var qrOptions: QrOptions? = null

        val list = listOf("Text","Url","Email","Phone")
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item,list)
        binding.autoCompleteTextView.setAdapter(adapter)

        binding.autoCompleteTextView.setOnItemClickListener { adapterView, view, i, l ->
            selectedQRType = adapter.getItem(i).toString()
        }

        // Choosing the default style resets every custom choice, so returning to custom later
        // starts from orange, white, the bundled logo and the standard frame.
        binding.defaultQ.setOnClickListener {
            binding.customLayout.visibility = View.GONE
            binding.defaultColor.isChecked = true
            binding.defaultLogo.isChecked = true
            binding.defaultFrame.isChecked = true
            qrColor = R.color.orange
            qrHighColor = R.color.white
            binding.imgLogo.setImageResource(R.drawable.logo)
            qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
            qrFrame = R.drawable.frame
        }

        binding.defaultColor.setOnClickListener {
            qrColor = R.color.orange
        }

        binding.black.setOnClickListener {
            qrColor = R.color.black
        }

        binding.blue.setOnClickListener {
            qrColor = R.color.color_fb
        }

        binding.redViolet.setOnClickListener {
            qrColor = R.color.color_ig
        }

        binding.defaultFrame.setOnClickListener {
            qrFrame = R.drawable.frame
            qrHighColor = R.color.white
        }

        binding.noFrame.setOnClickListener {
            qrFrame = R.drawable.white_frame
            // The light modules become transparent instead of white for the no-frame choice.
            qrHighColor = android.R.color.transparent
        }

        binding.defaultLogo.setOnClickListener {
            binding.imgLogo.setImageResource(R.drawable.logo)
        }

        // Opening the custom panel also drops any earlier gallery logo back to the bundled one.
        binding.custom.setOnClickListener {
            binding.customLayout.visibility = View.VISIBLE
            qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
        }

        binding.defaultLogo.setOnClickListener {
            binding.imgLogo.setImageResource(R.drawable.logo)
            qrLogo = ResourcesCompat.getDrawable(resources,R.drawable.logo,null)!!
        }

        binding.logoGallery.setOnClickListener {
            // The crop only starts when the permission check passes; otherwise the logo radio
            // returns to default, because no image was chosen on this tap.
            if (checkPermission()){
                startCrop()
            }
            else{
                binding.defaultLogo.isChecked = true
                Toast.makeText(requireActivity(),"Allow all permissions",Toast.LENGTH_SHORT).show()
                requestPermission()
            }
        }

        binding.btnGenerate.setOnClickListener {

            // Options are rebuilt on every click, so they always match the radios' current state
            // rather than a cached copy.
            qrOptions = if (binding.defaultQ.isChecked){

                createQrOptions(1024,0.2F){

                    colors = QrColors(
                        dark = QrColor.RadialGradient(Color.GRAY, Color.BLACK),

                        frame = object : QrCanvasColor {
                            // With size 1024 and padding 0.2 the colour area is 1024 × 0.8 =
                            // 819.2, which rounds to 819 pixels.
                            override fun draw(canvas: Canvas) = CanvasColor.draw(canvas)
                        }.toQrColor((size * (1f - padding)).roundToInt()),

                        ball = object : QrCanvasColor {
                            // Rotating the shared two-tone fill by a further 180° swaps which half
                            // is black and which is gray, so the balls contrast with the frames.
                            override fun draw(canvas: Canvas) = canvas.withRotation(
                                180f,canvas.width / 2f,canvas.height/2f
                            ) {
                                CanvasColor.draw(canvas)
                            }
                        }.toQrColor((size * (1f - padding)).roundToInt()),

                        symmetry = true
                    )

                    elementsShapes = QrElementsShapes(
                        darkPixel = QrPixelShape.RoundCorners(),
                        frame = QrFrameShape.RoundCorners(0.25f, outer = false, inner = false),
                    )
                }
            }
            else{

                // The custom branch reads qrLogo, which holds the bundled logo until a handler above
                // changes it.
                QrOptions.Builder(1024)
                    .setPadding(padding = 0.3F)
                    .setBackground(QrBackgroundImage(ResourcesCompat.getDrawable(resources,qrFrame,null)!!,0F))
                    .setLogo(
                        logo = QrLogo(
                            drawable = qrLogo,
                            size = 0.2F,
                            padding = QrLogoPadding.Accurate(0.2F)
                            , shape = QrLogoShape.Circle
                        )
                    )
                    .setColors(
                        QrColors(
                            dark = QrColor.Solid(ContextCompat.getColor(requireContext(),qrColor)),
                            light = QrColor.Solid(ContextCompat.getColor(requireContext(),qrHighColor))
                        )
                    )
                    .setElementsShapes(
                        shapes = QrElementsShapes(
                            darkPixel = QrPixelShape.RoundCorners(),
                            ball = QrBallShape.RoundCorners(0.2F),
                            frame = QrFrameShape.RoundCorners(0.2F)
                        )
                    ).build()
            }

            // Both the text and a picked type must be non-empty; otherwise only the toast below is
            // shown.
            val text  = binding.inputTextQr.text.toString()

            if(text.isNotEmpty() && selectedQRType.isNotEmpty()){

                binding.progressView.visibility = View.VISIBLE
                // Disabling the button stops repeat taps from launching parallel generations until
                // the result is shown.
                binding.btnGenerate.isEnabled = false

                // The work belongs to the view, so leaving the screen cancels the Main block below.
                viewLifecycleOwner.lifecycleScope.launch (Dispatchers.IO){

                    val generator: QrCodeGenerator = QrGenerator()
                    // Picking "Text" in the dropdown matches no named branch and falls through to
                    // the plain-text encoder in else.
                    val bitmap = when (selectedQRType) {
                        "Url" -> {
                            // Only the URL case uses the suspending generator; the others call the
                            // blocking one, which is acceptable because this block runs on
                            // Dispatchers.IO.
                            generator.generateQrCodeSuspend(data = QrData.Url(text), options = qrOptions!!)
                        }
                        "Email" -> {
                            generator.generateQrCode(data = QrData.Email(text), options = qrOptions!!)
                        }
                        "Phone" -> {
                            generator.generateQrCode(data = QrData.Phone(text), options = qrOptions!!)
                        }
                        "GooglePlay" -> {
                            generator.generateQrCode(data = QrData.GooglePlay(text), options = qrOptions!!)
                        }
                        "Event" -> {
                            generator.generateQrCode(data = QrData.Event(text), options = qrOptions!!)
                        }
                        "Youtube" -> {
                            generator.generateQrCode(data = QrData.YouTube(text), options = qrOptions!!)
                        }
                        else ->{
                            generator.generateQrCode(data = QrData.Text(text), options = qrOptions!!)
                        }
                    }

                    // A child coroutine on the main dispatcher, because views and the fragment
                    // manager must only be touched on the UI thread.
                    launch (Dispatchers.Main){

                        binding.progressView.visibility = View.GONE
                        binding.btnGenerate.isEnabled = true

                        // The bitmap is handed straight to the sheet and is not kept by this
                        // fragment.
                        val bottomSheet = BottomSheetFragment(bitmap)
                        bottomSheet.show(requireActivity().supportFragmentManager,bottomSheet.tag)
                    }
                }
            }
            else{
                Toast.makeText(requireActivity(),"*Required Field Can't be Empty",Toast.LENGTH_LONG).show()
            }
        }

    }

    private fun startCrop() {
        // start picker to get image for cropping and then use the image in cropping activity
        cropImage.launch(
            CropImageContractOptions(null, CropImageOptions().apply {
                guidelines = CropImageView.Guidelines.ON
                // PNG keeps an alpha channel, so transparent corners of the cropped logo survive.
                outputCompressFormat = Bitmap.CompressFormat.PNG
            })
        )
    }

    /**
     * From API 33 only CAMERA is checked; below that, read storage, write storage and CAMERA must
     * all be granted for the result to be true.
     */
    private fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED
            ){
                return false
            }
        }
        else{
            if (ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED
            ){
                return false
            }
        }
        return true
    }

    private fun requestPermission() {
        // All three permissions are requested under code 100 whatever the API level; the crop does
        // not start here, so the user has to tap the gallery option again after granting.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA), 100
        )
    }

    // Two-tone fill, black and dark gray, split along a diagonal
    object CanvasColor : QrCanvasColor {
        /**
         * The canvas is rotated 135° about its centre and two oversized rectangles are drawn,
         * meeting along a line through the centre. For a 100 × 100 canvas each rectangle spans x
         * from −50 to 150, which is 100 from the centre. That is more than the 70.7 half-diagonal,
         * so the rotated rectangles still cover every corner.
         */
        override fun draw(canvas: Canvas) {
            canvas.withRotation(
                135f,canvas.width / 2f,canvas.height / 2f
            ) {
                drawRect(
                    -canvas.width / 2f, -canvas.height / 2f,
                    canvas.width * 1.5f, canvas.height / 2f,
                    Paint().apply { color = Color.BLACK }
                )
                drawRect(
                    -canvas.width / 2f, canvas.height / 2f,
                    canvas.width * 1.5f, canvas.height * 1.5f,
                    Paint().apply { color = Color.DKGRAY }
                )
            }
        }
    }

    /**
     * The ad is paused before super.onPause and resumed after super.onResume, so it only runs
     * while the fragment is fully active.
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
     * This is tied to onDestroy rather than onDestroyView, so the banner outlives the view until
     * the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdManager.bannerAdDestroy()
    }

    /**
     * Returns the style resource ID for the bottom-sheet dialog, not a Theme object.
     */
    fun getTheme(): Int = R.style.BottomSheetDialogStyle

}
