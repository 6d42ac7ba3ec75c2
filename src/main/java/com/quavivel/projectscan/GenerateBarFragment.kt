/*
 * Turns text the user types into a CODE_128 barcode image and shows it in a bottom sheet. A click
 * on the generate button checks the input, shows the progress view and encodes on the IO
 * dispatcher. It then switches to the main thread to hide the progress view and show either the
 * bitmap or an error toast. The lifecycle callbacks only forward pause, resume and destroy to
 * AdManager's banner.
 */
package com.quavivel.projectscan

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.FragmentGenerateBarBinding
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenerateBarFragment : Fragment() {

    lateinit var binding : FragmentGenerateBarBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGenerateBarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnGenerate.setOnClickListener{
            val stringField = binding.inputTextBar.text.toString()

            // Only the empty string is rejected here; text made only of spaces still goes on to
            // the encoder.
            if (stringField.isNotEmpty()){
                binding.progressView.visibility = View.VISIBLE

                // Encoding runs off the main thread. progressView stays visible until the Main
                // block below hides it. The work belongs to the view, so leaving the screen cancels
                // that block.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    var bar : Bitmap? = null
                    try {
                        // Encodes as CODE_128 into a 1024 by 512 pixel bitmap; input the encoder
                        // rejects makes it throw.
                        bar = BarcodeEncoder().encodeBitmap(stringField, BarcodeFormat.CODE_128,1024,512)
                    }catch (e : Exception){
                        // Unencodable input leaves bar null; reported below
                    }


                    // A child coroutine on the main dispatcher, because the progress view, dialog
                    // and toast must be touched on the UI thread; it reads bar only after the
                    // encode has finished.
                    launch(Dispatchers.Main){
                        binding.progressView.visibility = View.GONE
                        if (bar != null){

                            val bottomSheetDialog = BottomSheetFragment(bar)

                            // Shown through the activity's fragment manager rather than this
                            // fragment's child manager.
                            bottomSheetDialog.show(
                                requireActivity().supportFragmentManager,
                                bottomSheetDialog.tag
                            )


                        }else{
                            Toast.makeText(
                                requireActivity(),
                                "Your input character is wrong",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }


            }else{
                Toast.makeText(
                    requireActivity(),
                    "*Required Field Can't be Empty",
                    Toast.LENGTH_LONG
                ).show()
            }
        }


    }

    override fun onPause() {
        AdManager.bannerAdPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdManager.bannerAdResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.bannerAdDestroy()
    }




}
