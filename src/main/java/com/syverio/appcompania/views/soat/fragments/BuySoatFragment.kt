/*
 * Hosts a purchase page in a WebView, with its parameters fed from Firestore. onCreateView creates
 * the analytics helper, hides the bottom navigation for this view's lifecycle, and builds the view
 * model and binding. It then wires the observers, a live snapshot listener on the "soatUrl"
 * collection and the WebView client, in that order, because each step uses the view model or
 * binding made before it. The listener registration is kept in a field so that onDestroyView can
 * remove it. While a page loads, the host MainActivity shows a loading dialog, which is dismissed
 * when the page finishes.
 */
package com.syverio.appcompania.views.soat.fragments

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewClientCompat
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import unnamed.BaseFragment
import unnamed.BuySoatViewModel
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentSoatBuyBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel

class BuySoatFragment : BaseFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var binding: FragmentSoatBuyBinding
    lateinit var viewModel: BuySoatViewModel
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    /**
     * Set in setupFirestoreListener and cleared in onDestroyView, so it is null while no view
     * exists.
     */
    private var soatUrlRegistration: ListenerRegistration? = null
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize Firebase
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        // Ocultar el BottomNav
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        //Registrar el evento del fragmento
        firebaseAnalytics.logScreenView("Compra tu SOAT // webview", "Inicio", "SOAT")
        // Initialize ViewModel
        viewModel = ViewModelProvider(this)[BuySoatViewModel::class.java]

        // Inflate binding
        binding = DataBindingUtil.inflate<FragmentSoatBuyBinding>(
            inflater, R.layout.fragment_soat_buy, container, false
        )
            .apply {
                // Inside apply, a plain viewModel would name the binding's own property, so the
                // qualified name is needed to pass in the fragment's instance.
                viewModel = this@BuySoatFragment.viewModel
            }

        // Setup observers
        setupObservers()

        // Setup Firestore listener
        setupFirestoreListener()

        // Setup WebView
        setupWebView()

        // Log the general flow pageview event
        val pageviewBundle = Bundle().apply {
            // A second, raw pageview event is sent after the helper's logScreenView call. Its
            // parameters are the screen name, a previous screen read from a string resource, and
            // the flow.
            putString("event_name", "pageview")
            putString("screen_name", "Compra tu SOAT // webview")
            putString("previous_screen", getString(R.string.analytics_firebase_principal_name))
            putString("flow", "SOAT")
        }
        FirebaseAnalytics.getInstance(requireContext()).logEvent("pageview", pageviewBundle)

        // This lets the layout's LiveData bindings follow the view's lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        // Removing the registration stops snapshot callbacks into the view model once the view is
        // gone. Nulling it makes a repeated call do nothing.
        soatUrlRegistration?.remove()
        soatUrlRegistration = null
        super.onDestroyView()
    }

    private fun setupObservers() {
        viewModel.soatUrl.observe(viewLifecycleOwner) {
        }

        viewModel.loading.observe(viewLifecycleOwner) {
        }

        viewModel.error.observe(viewLifecycleOwner) {
        }
    }

    private fun setupFirestoreListener() {
        val db = FirebaseFirestore.getInstance()
        // While the view exists, the listener fires again on every change to the "soatUrl"
        // collection, each time passing only the first document, if any, to the view model.
        soatUrlRegistration = db.collection("soatUrl").addSnapshotListener { snapshots, e ->
            if (snapshots != null) {
                snapshots.documents.firstOrNull()?.let { viewModel.onLoadParameters(it) }
            }
        }
    }

    private fun setupWebView() {
        binding.apply {
            webView.settings.apply {
                allowContentAccess = true
                javaScriptEnabled = true
                domStorageEnabled = true
            }

            webView.webViewClient = object : WebViewClientCompat() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // The link is loaded into this same WebView and true is returned, so link
                    // clicks stay inside the fragment.
                    view.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // The cast assumes the host is MainActivity. Any exception from the cast or
                    // from dismissDialog is caught, so the callback still returns.
                    try {
                        (activity as MainActivity).dismissDialog()
                    } catch (e: Exception) {
                        e.toString()
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The dialog shown here is the one dismissed in onPageFinished.
                    try {
                        (activity as MainActivity).showLoadingDialog()
                    } catch (e: Exception) {
                        e.toString()
                    }
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    // Maps the primary error code to a log message. For example, SSL_EXPIRED logs
                    // "The certificate has expired.", and any unlisted code logs the generic text.
                    val message: String =
                        when (error.primaryError) {
                            SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                            SslError.SSL_EXPIRED -> "The certificate has expired."
                            SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                            SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                            else -> "SSL Certificate error."
                        }
                    Log.e("SSL_ERROR", message)
                    // The load of the page with the failing certificate is cancelled before the
                    // view model is told through onSslError.
                    handler.cancel()
                    this@BuySoatFragment.viewModel.onSslError()
                }
            }
        }
    }
}
