/*
 * Shows one scan result in a bottom sheet. The scan type picks the title, the icon and label of
 * the custom action card, the text shown, and what the custom, copy and share cards do. Type and
 * result are read back from the fragment arguments. onCreateView must create the binding before
 * onViewCreated fills it and wires the listeners. Phone, SMS and email results lose a fixed number
 * of leading characters before use, a URL loads a link preview whose listener switches the visible
 * views, and a Wi-Fi payload is split into name, password and security. A banner ad is set up with
 * the view and is paused, resumed and destroyed with the fragment.
 */
package com.quavivel.projectscan

import android.app.SearchManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.ScanBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.nick.mowen.linkpreview.PreviewData
import com.nick.mowen.linkpreview.listener.LinkListener

class ScanBottomSheetFragment() : BottomSheetDialogFragment() {
    // Type and result are kept in the arguments, so Android can rebuild the sheet with the
    // no-argument constructor after a rotation or a restart.
    constructor(type : String, result : String) : this() {
        arguments = Bundle().apply { putString("type", type); putString("result", result) }
    }
    /**
     * These are read from the arguments on every access and never cached. requireArguments throws
     * IllegalStateException when no arguments were set, as with the bare constructor, and !!
     * throws when a key is absent.
     */
    val type : String get() = requireArguments().getString("type")!!
    val result : String get() = requireArguments().getString("result")!!
    /**
     * Assigned in onCreateView, which runs before onViewCreated, so every view update and click
     * listener below can rely on it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding:ScanBottomSheetBinding
    companion object {
        const val TAG = "CustomBottomSheetDialogFragment"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Asks for a frameless dialog in the sheet style. getTheme below returns the same style
        // resource.
        setStyle(STYLE_NO_FRAME,R.style.BottomSheetDialogStyle)
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding= ScanBottomSheetBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setBackgroundResource(R.drawable.rounded_dialog)
        // Set up before the type branch, so the banner appears whatever the scan type is.
        AdManager.initializeBannerAds(requireContext(),binding.bannerAd)
        // Each branch sets the labels and installs the three card listeners. The listeners capture
        // result, so a later click still uses the argument value. Any type other than the five
        // named here is shown as plain text.
        when (type) {

            "phone" -> {
                // The preview card and spinner are used only by the url branch, so the other
                // branches hide both.
                binding.cardLink.visibility = View.GONE
                binding.progressView.visibility = View.GONE
                binding.scanType.text="Phone"
                binding.customText.text = "Call"
                binding.customImage.setImageResource(R.drawable.phone)
                // Drops the first four characters, for example "tel:5550100" becomes "5550100". A
                // result shorter than four characters throws StringIndexOutOfBoundsException while
                // the view is being built.
                binding.scanText.text = result.substring(4)

                binding.cardCustom.setOnClickListener {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no calling permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:${result.substring(4)}")
                    }
                    startActivity(intent)
                }

                binding.cardCopy.setOnClickListener {
                    // getSystemService returns an untyped object, and the cast on the following
                    // lines makes it a ClipboardManager. The "text" argument is only the clip's
                    // label, and the copied value is the number itself.
                    val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    val clipboardData = ClipData.newPlainText("text",result.substring(4))
                    clipboardManager as ClipboardManager
                    clipboardManager.setPrimaryClip(clipboardData)
                    Toast.makeText(requireActivity(),"Number copied to the clipboard",Toast.LENGTH_LONG).show()
                }

                binding.cardShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT,result.substring(4))
                    intent.type = "text/plain"
                    // createChooser makes the system show the app picker on every share instead of
                    // using a remembered default app.
                    startActivity(Intent.createChooser(intent,"Share To:"))
                }
            }
            "sms" -> {
                binding.scanType.text="SMS"
                binding.customText.text = "Send Message"
                binding.customImage.setImageResource(R.drawable.sms)
                binding.cardLink.visibility = View.GONE
                binding.progressView.visibility = View.GONE
                // The full result is shown here, while all three actions below use it without its
                // first four characters.
                binding.scanText.text = result

                binding.cardCustom.setOnClickListener {

                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        // Drops the "sms:" prefix for the smsto recipient, like the copy and share
                        // actions below.
                        data = Uri.fromParts("smsto", result.substring(4), null)
                        putExtra("sms_body", "message")
                    }
                    startActivity(intent)

                }

                binding.cardCopy.setOnClickListener {
                    val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    val clipboardData = ClipData.newPlainText("text",result.substring(4))
                    clipboardManager as ClipboardManager
                    clipboardManager.setPrimaryClip(clipboardData)
                    Toast.makeText(requireActivity(),"Number copied to the clipboard",Toast.LENGTH_LONG).show()
                }

                binding.cardShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT,result.substring(4))
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent,"Share To:"))
                }

            }
            "email" -> {
                binding.scanType.text="Email"
                binding.customText.text = "Send Email"
                binding.customImage.setImageResource(R.drawable.sms)
                binding.cardLink.visibility = View.GONE
                binding.progressView.visibility = View.GONE
                // Drops the seven characters of "mailto:" to leave the address, and every action in
                // this branch uses the same cut. A shorter result throws
                // StringIndexOutOfBoundsException.
                binding.scanText.text = result.substring(7)
                binding.cardCustom.setOnClickListener {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"

                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(result.substring(7)))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject by PS")
                    intent.putExtra(Intent.EXTRA_TEXT, "Message text by PS")

                    // Sends the intent only when at least one activity resolves it. Otherwise a
                    // toast is shown, so startActivity is never called with no handler.
                    val emailApps = requireActivity().packageManager.queryIntentActivities(intent, 0)

                    if (emailApps.size > 0) {
                        startActivity(intent)
                    }
                    else {
                        Toast.makeText(requireActivity(), "Email App not installed", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                binding.cardCopy.setOnClickListener {
                    val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    val clipboardData = ClipData.newPlainText("text",result.substring(7))
                    clipboardManager as ClipboardManager
                    clipboardManager.setPrimaryClip(clipboardData)
                    Toast.makeText(requireActivity(),"Email copied to the clipboard",Toast.LENGTH_LONG).show()
                }

                binding.cardShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT,result.substring(7))
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent,"Share To:"))
                }
            }
            "url" -> {
                binding.scanType.text="Url"
                binding.scanText.text = result

                    // Starts in a loading state: the spinner is visible, and both the preview card
                    // and the custom layout stay hidden until the catch below or the listener
                    // reveals one of them.
                    binding.progressView.visibility = View.VISIBLE
                    binding.cardLink.visibility = View.GONE
                    binding.customLayout.visibility = View.GONE
                // The catch covers only exceptions thrown by setLink itself. A failure reported
                // later arrives in onError, which restores the same two views.
                try{
                binding.previewLink.setLink(result)}
                catch (exception : Exception){
                    binding.customLayout.visibility = View.VISIBLE
                    binding.progressView.visibility = View.GONE
                    Toast.makeText(requireActivity(), "Preview loading failed", Toast.LENGTH_SHORT)
                        .show()
                }
                    binding.previewLink.setArticleColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.orange
                        )
                    )
                    binding.previewLink.setLoadListener(object : LinkListener {
                        // The preview failed, so the spinner is swapped for the custom layout.
                        override fun onError() {
                            binding.customLayout.visibility = View.VISIBLE
                            binding.progressView.visibility = View.GONE

                        }

                        // The preview card replaces the spinner, and customLayout stays hidden.
                        // The PreviewData argument is not read.
                        override fun onSuccess(link: PreviewData) {
                            binding.cardLink.visibility = View.VISIBLE
                            binding.progressView.visibility = View.GONE

                        }


                    })
                    binding.cardCustom.setOnClickListener {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            // Unlike the other types, the whole result is used as the URI with no
                            // prefix cut.
                            data = Uri.parse(result)
                        }
                        requireActivity().startActivity(intent)
                    }
                    binding.cardCopy.setOnClickListener {
                        val clipboardManager =
                            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                        val clipboardData = ClipData.newPlainText("text", result)
                        clipboardManager as ClipboardManager
                        clipboardManager.setPrimaryClip(clipboardData)
                        Toast.makeText(
                            requireActivity(),
                            "Link copied to the clipboard",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    binding.cardShare.setOnClickListener {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, result)
                        intent.type = "text/plain"
                        startActivity(Intent.createChooser(intent, "Share To:"))
                    }
                }

            "wifi" -> {
                binding.scanType.text="Wifi"
                binding.cardLink.visibility = View.GONE
                binding.progressView.visibility = View.GONE
                // After "WIFI:" the payload is split into ';' fields, each read by its key (S name,
                // T security type, P password) in any order. A missing field is left empty, and a
                // name or password containing ';' cuts that field short.
                var fields = result.substringAfter(":").split(";").associate { it.substringBefore(":") to it.substringAfter(":", "") }
                // orEmpty makes a missing field display as blank instead of "null".
                var ssid = fields["S"].orEmpty()
                var type = fields["T"].orEmpty()
                var password = fields["P"].orEmpty()

                binding.scanText.text = "Wifi Name: $ssid\nWifi Password: $password\nWifi Security: $type\n"

                binding.customText.text = "Connect to Wifi"
                binding.customImage.setImageResource(R.drawable.wifi)

                binding.cardCustom.setOnClickListener {
                    // The settings panel lets the user pick a network, and this code does not
                    // connect by itself. The password is copied first so it can be pasted there,
                    // and the panel is launched last, after the toast.
                    val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                        val clipboardData = ClipData.newPlainText("text",password)
                        clipboardManager as ClipboardManager
                        clipboardManager.setPrimaryClip(clipboardData)
                        Toast.makeText(requireActivity(),"Password is ready for pasting",Toast.LENGTH_LONG).show()
                        startActivity(panelIntent)




                }

                binding.cardCopy.setOnClickListener {
                    val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    val clipboardData = ClipData.newPlainText("text",password)
                    clipboardManager as ClipboardManager
                    clipboardManager.setPrimaryClip(clipboardData)
                    Toast.makeText(requireActivity(),"Password copied to the clipboard",Toast.LENGTH_LONG).show()
                }

                binding.cardShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    // Only the password is shared, not the network name or the security type.
                    intent.putExtra(Intent.EXTRA_TEXT, password)
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent,"Share To:"))
                }
            }

            else -> {
                binding.cardLink.visibility = View.GONE
                binding.progressView.visibility = View.GONE
                // Fallback for any unrecognised type: the raw result is shown whole, and every
                // action uses it unchanged.
                binding.scanType.text = "Text"
                binding.scanText.text = result
                binding.cardCustom.setOnClickListener {
                    // ACTION_WEB_SEARCH hands the whole text to whichever app handles web
                    // searches, as the SearchManager.QUERY extra.
                    val intent = Intent(Intent.ACTION_WEB_SEARCH).apply {
                        putExtra(SearchManager.QUERY, result)
                    }
                    requireActivity().startActivity(intent)
                }

                binding.cardCopy.setOnClickListener {
                    val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                    val clipboardData = ClipData.newPlainText("text",result)
                    clipboardManager as ClipboardManager
                    clipboardManager.setPrimaryClip(clipboardData)
                    Toast.makeText(requireActivity(),"Text copied to the clipboard",Toast.LENGTH_LONG).show()
                }

                binding.cardShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT,result)
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent,"Share To:"))
                }
            }


        }
    }
    /**
     * Supplies the style the dialog is built with, the same resource passed to setStyle above.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogStyle

    override fun onPause() {
        // The banner is paused before the fragment itself pauses and resumed only after
        // super.onResume. These AdManager calls take no banner argument.
        AdManager.bannerAdPause()
        super.onPause()
    }

    override fun onResume() {

        super.onResume()
        AdManager.bannerAdResume()
    }
    override fun onDestroy() {
        // The banner is destroyed after the fragment's own teardown, through the same
        // argument-free AdManager call style.
        super.onDestroy()
        AdManager.bannerAdDestroy()
    }




}
