/*
 * Shows a titled web page in a WebView, or passes PDF links on to PdfViewerActivity and closes
 * itself. The companion factories put the title, URL and an optional error tag into the intent,
 * and onCreate reads them back, trying navArgs first. The error tag "wallet" changes how back
 * presses, SSL errors and blank pages are handled. A receiver for the "TURN_BROADCAST" local
 * broadcast is registered in onCreate and unregistered in onDestroy. A script passed in the
 * "javascript" extra runs after each page finishes loading, and it can call back through the
 * interface named "app".
 */
package com.syverio.appcompania.views.common.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.navArgs
import androidx.webkit.WebViewClientCompat
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ActivityGenericWebViewBinding
import com.syverio.appcompania.viewmodels.common.GenericWebViewActivityViewModel
import kotlinx.coroutines.launch
import unnamed.AppJavaScriptInterface
import unnamed.BaseBindingActivity
import unnamed.GenericWebViewArgs
import unnamed.LoadingObserver
import unnamed.NetworkChecker
import unnamed.TurnBroadcastReceiver
import unnamed.UrlDownloadListener
import unnamed.createLoadingDialog
import unnamed.isNetworkAvailable
import unnamed.showErrorDialog

class GenericWebViewActivity : BaseBindingActivity<ActivityGenericWebViewBinding>(ActivityGenericWebViewBinding::inflate) {
    private lateinit var web: WebView
    /**
     * Created and shown in onCreate only when the network check passes; onPageFinished dismisses
     * it, and so does the PDF branch before it hands off.
     */
    private var loadingDialog : AlertDialog?= null
    private var goBackFinish = false
    /**
     * Set when the URL was handed to PdfViewerActivity, so that onResume closes this activity.
     */
    var pdfOpened = false
    var fromLogin = false
    private lateinit var broadcastReceiver: TurnBroadcastReceiver
    /**
     * Holds the "error" extra, or "" when it is missing; the value "wallet" selects the retry and
     * close behaviour.
     */
    private var errorType = ""
    /**
     * Starts true and stays true until the first onResume; onPause sets it back.
     */
    var paused = true
    private val viewModel: GenericWebViewActivityViewModel by viewModels()

    override fun onBackPressed() {
        // In the wallet flow, back always closes the screen, even when the WebView has history.
        if (errorType == "wallet"){
            finish()
        } else {
            if (binding.wvGeneric.canGoBack()) binding.wvGeneric.goBack() else super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        var titleText = ""
        var url = ""
        binding.toolbar.backButton.setOnClickListener { this.back(it) }
        web = findViewById<WebView>(R.id.wvGeneric) as WebView
        web.settings.javaScriptEnabled = true
        // The name "app" is the object that the script from createWithJavascript calls, as in
        // app.onChatClicked().
        web.addJavascriptInterface(AppJavaScriptInterface(applicationContext), "app")

        broadcastReceiver = TurnBroadcastReceiver(context = this)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("TURN_BROADCAST"))

        // When the check fails, finish() only schedules the close, so setupToolbar and the
        // maintenance-mode fetch below still run.
        if (NetworkChecker.instance.check(this)) {
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog(this)
                loadingDialog!!.show()
            } else {
                loadingDialog!!.show()
            }

            // getStringExtra gives null for a null error passed to create, and that is turned into
            // "", so errorType is never null.
            errorType = intent.getStringExtra("error") ?: ""
            goBackFinish = intent.getBooleanExtra("goBackFinish", false)
            fromLogin  = intent.getBooleanExtra("fromLogin", false)

            try {
                // navArgs is resolved lazily, so a missing or invalid argument bundle throws on
                // the args.webview access, and the catch then reads the raw "webview" and "title"
                // extras that the companion factories write.
                val args: GenericWebViewArgs by navArgs()
                url = args.webview
                titleText = args.title
                Log.d("GenericWebViewActivity", url)
                Log.d("GenericWebViewActivity", titleText)
            } catch (e: Exception) {
                url = intent.getStringExtra("webview") ?: ""
                titleText = intent.getStringExtra("title") ?: ""
            }

            binding.toolbar.titleText.text = titleText
            binding.toolbar.setTitle(titleText)


            if (url.contains(".pdf", true)) {
                val intent = Intent(applicationContext, PdfViewerActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("name", titleText)
                loadingDialog?.dismiss()
                startActivity(intent)
                // The onResume that follows this onCreate sees the flag and finishes this
                // activity.
                pdfOpened = true
            } else {
                binding.wvGeneric.webChromeClient = object : WebChromeClient() {
                }

                val settings = binding.wvGeneric.settings
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                binding.wvGeneric.loadUrl(url)
                binding.wvGeneric.webViewClient = object : WebViewClientCompat() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        loadingDialog?.dismiss()
                        // Only intents built by createWithJavascript carry this extra, and the
                        // script runs again after every page load, not only the first.
                        intent.getStringExtra("javascript")?.let { view?.evaluateJavascript(it, null) }
                        // In the wallet flow, a page that finishes as "about:blank" is treated as
                        // a failed load and offers a retry.
                        if (errorType == "wallet" && url == "about:blank") {
                            showRetryDialog()
                        }
                    }

                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
                        val message: String
                        when (error.primaryError) {
                            SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
                            SslError.SSL_EXPIRED -> message = "The certificate has expired."
                            SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
                            SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted."
                            else -> message = "SSL Certificate error."
                        }
                        Log.e("SSL_ERROR", message)
                        // Cancelling stops the load on the failing certificate; then the wallet
                        // flow shows a retry dialog and every other flow closes the screen.
                        handler.cancel() // Cancel the request

                        if (errorType == "wallet") {
                            showRetryDialog()
                        } else {
                            finish()
                        }
                    }
                }
                binding.wvGeneric.setDownloadListener(UrlDownloadListener(url, this))
            }
        } else {
            // Detener actividad
            finish()
        }

        setupToolbar()

        // Tomando el modo mantenimiento
        val model = viewModel
        // The fetch runs in the ViewModel's scope, and its result arrives through
        // maintenanceModeData to an observer tied to this activity's lifecycle.
        model.viewModelScope.launch {
            model.fetchMaintenanceMode()
        }
        viewModel.maintenanceModeData.observe(this,
            LoadingObserver(
                context = this,
                onSuccess = { modo->
                })
        )
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if(pdfOpened){
            this.finish()
        };
        // Callers that set fromLogin keep whatever loading state they had; every other caller has
        // loading turned off on each resume.
        if (!fromLogin)
            setLoading(false)
        paused = false
    }

    override fun onDestroy() {
        // Removes the receiver the field holds at that moment, the one from onCreate or the latest
        // one from showRetryDialog.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    // Go back action
    fun back(v: View) {
        // Walks back through the WebView history first and only falls back to the default back
        // action when no history is left, without the wallet check in onBackPressed.
        if (binding.wvGeneric.canGoBack()) {
            binding.wvGeneric.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // Go forward action
    fun forward(v: View) {
        // Does nothing when there is no forward history.
        if (binding.wvGeneric.canGoForward()) {
            binding.wvGeneric.goForward()
        }
    }

    private fun showRetryDialog() {
        // The dialog's action registers a new receiver into the same field and closes the screen
        // only when the network is available; otherwise the screen stays open.
        showErrorDialog {
            broadcastReceiver = TurnBroadcastReceiver(context = this)
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("TURN_BROADCAST"))

            if (isNetworkAvailable()) {
                finish()
            }
        }
    }

    companion object IntentFactory {
        fun createWithJavascript(title: String, url: String, context: Context?): Intent {
            // Passes "" as the error, so the wallet behaviour never applies to this screen.
            val quickOrderIntent = create(title, url, context, "")
            // The script polls every 500 ms until a 'chat-button' element exists, then stops
            // polling. It wires the chat button to app.onChatClicked and each 'ant-tabs-tab'
            // element to app.onOrderStatusClicked or app.onOrderDetailClicked. The tab handlers
            // fire only when the clicked tab id differs from the last one in prev, so a repeated
            // click on the same tab is ignored.
            val intentString = """
                var prev = 'lws-tabs-tab-stateTab';
                            var inter = setInterval(() => {
                                if (document.getElementsByClassName('chat-button').length > 0) {
                                    clearInterval(inter);
                                    document.getElementsByClassName('chat-button')[0].addEventListener('click', function() {
                                        app.onChatClicked();
                                    }, false);
                                    Array.prototype.forEach.call(document.getElementsByClassName('ant-tabs-tab'), function(el) {
                                        el.addEventListener('click', function() {
                                            if (el.childNodes[0].id !== prev) {
                                                if (el.childNodes[0].id === 'lws-tabs-tab-stateTab') {
                                                    app.onOrderStatusClicked();
                                                } else {
                                                    app.onOrderDetailClicked();
                                                }
                                                prev = el.childNodes[0].id;
                                            }
                                        }, false)
                                    });
                                }
                            }, 500);
                """.trimIndent()
            quickOrderIntent.putExtra("javascript", intentString)
            return quickOrderIntent
        }

        fun create(title: String, url: String, context: Context?): Intent {
            // Same as the four-argument create with an empty error tag.
            return create(title, url, context, "")
        }

        fun newIntent(title: String, url: String, context: Context?, error: String?): Intent = create(title, url, context, error)

        fun newInstance(title: String, url: String, context: Context?, error: String?): Intent = create(title, url, context, error)

        fun create(title: String, url: String, context: Context?, error: String?): Intent {
            val intent = Intent(context, GenericWebViewActivity::class.java)
            // These keys match the extras that onCreate reads in its navArgs fallback.
            val bundle = bundleOf(
                "title" to title,
                "webview" to url
            )
            bundle.putString("error", error)
            intent.putExtras(bundle)
            return intent
        }
    }


}
