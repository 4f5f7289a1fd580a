/*
 * Hosts the authentication screens and handles back navigation, keyboard dismissal, a deep-link
 * handoff and startup checks around them. onCreate reads the `update` and deep-link extras, loads
 * legal-term URLs from Firestore into LiveData and subscribes to the `nativeLogin` collection. It
 * may also open a web view for a stored URL, then starts authentication validation.
 * `updateRequired` is set from the intent and read by the back-press handling, which runs the
 * account form's continue action and clears it. onDestroy removes the Firestore listener
 * registered in onCreate.
 */
package com.syverio.appcompania.views.initialaccess.activities

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.widget.EditText
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.AuthenticationActivityBinding
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.initialaccess.AuthenticationActivityViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.utilities.CustomEditText
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import unnamed.BaseBindingActivity
import unnamed.BundleBuilder
import unnamed.ErrorObserver
import unnamed.NetworkChecker
import unnamed.SharedPreferenceUtils
import unnamed.hideKeyboard
import unnamed.showConfirmDialog

@AndroidEntryPoint(BaseBindingActivity::class)
class AuthenticationActivity :
    Hilt_AuthenticationActivity<AuthenticationActivityBinding>(AuthenticationActivityBinding::inflate) {
    private val viewModel: AuthenticationActivityViewModel by viewModels()

    /**
     * Bound to the layout as `titleText` and also handed to the maintenance observer as its error
     * text.
     */
    private val titleText: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives the first legal document's URL once the Firestore query succeeds; stays unset if
     * the query fails.
     */
    val subtitleText: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives the second legal document's URL, or null when fewer than two documents come back.
     */
    val buttonText: MutableLiveData<String> = MutableLiveData()
    private val errorText: MutableLiveData<String> = MutableLiveData()
    private var openedFromDeepLink: Boolean = false
    private var loginListener: ListenerRegistration? = null
    /**
     * Set from the `update` extra. While it is true, leaving the account form runs the form's
     * continue action instead of going back, and the flag then becomes false.
     */
    var updateRequired: Boolean = false

    /**
     * Scans the activity's fragments in manager order and returns the first visible one, or null
     * when none is visible; both the keyboard handling and the back-press handling go through it.
     */
    private val currentVisibleFragment: Fragment?
        get() {
            val fragmentManager = supportFragmentManager
            val fragments = fragmentManager.fragments
            for (fragment in fragments) {
                if (fragment != null && fragment.isVisible) {
                    return fragment
                }
            }
            return null
        }

    // Runs the action while an update is pending, otherwise performs the default back navigation
    private fun invokeIfUpdateRequired(onUpdateRequired: () -> Unit) {
        if (updateRequired) {
            onUpdateRequired()
        } else {
            super.onBackPressed()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only a finished tap is checked, and the super call below still delivers every event to
        // the views.
        if (ev.action == MotionEvent.ACTION_UP) {
            val currentFocusedView = currentFocus
            if (currentFocusedView is EditText || currentFocusedView is CustomEditText) {
                val outRect = Rect()
                currentFocusedView.getGlobalVisibleRect(outRect)

                // Raw coordinates are screen-based, matching the global rect. For example, a tap
                // at y=900 below a field spanning y=400..520 clears the field's focus and hides
                // the keyboard.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    currentFocusedView.clearFocus()
                    currentVisibleFragment?.hideKeyboard()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        val fm1: FragmentManager = currentVisibleFragment?.childFragmentManager!!
        // Dispatches on the first child fragment of the visible host fragment: the access screen
        // closes the activity, the account form may intercept, and any other fragment goes back
        // normally.
        when (val fragment = fm1.fragments[0]) {
            is AccessFragment -> finish()
            is CreateAccountFragment -> {
                // With an email entered, the user must confirm first. Confirming runs the continue
                // action if an update is pending and otherwise goes back; cancelling leaves the
                // form open.
                if (fragment.hasEmail) {
                    showConfirmDialog(
                        context = this,
                        confirmIDialogModel = ConfirmIDialogModel(
                            title = getString(R.string.login_title_dialog_exit_form),
                            description = getString(R.string.login_text_dialog_exit_form),
                            linkTextContent = getString(R.string.otp_cancel_modal_reenviar_otp),
                            confirmTextContent = getString(R.string.general_accept)
                        ),
                        okListener = {
                            invokeIfUpdateRequired {
                                fragment.onContinueClicked()
                                updateRequired = false
                            }
                        },
                        cancelListener = {}
                    ).show()
                } else {
                    // Without an email there is no dialog. A pending update runs the continue
                    // action once, and the next back press goes back normally.
                    if (updateRequired) {
                        fragment.onContinueClicked()
                        updateRequired = false
                    } else {
                        super.onBackPressed()
                    }
                }
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = inflateBinding()
        binding.lifecycleOwner = this
        binding.titleText = this.titleText
        // The account form's links read the legal terms where LegalTermsFragment reads them:
        // the first document holds the terms, the second the privacy policy.
        FirebaseFirestore.getInstance().collection("nativeLegalTerms").orderBy("order").get().addOnSuccessListener { terms ->
            subtitleText.value = terms.documents.getOrNull(0)?.getString("url")
            buttonText.value = terms.documents.getOrNull(1)?.getString("url")
        }

        // Both extras default to false when the launching intent lacks them.
        openedFromDeepLink = intent.getBooleanExtra("isOpenWithDirectLink", false)
        updateRequired = intent.getBooleanExtra("update", false)

        // The login listener is registered only when a network is available at creation; otherwise
        // loginListener stays null and onDestroy has nothing to remove.
        if (NetworkChecker.isNetworkAvailable(this)) {
            val db = FirebaseFirestore.getInstance()

            val docRef = db.collection("nativeLogin")
            // Failures and null snapshots are only logged; the snapshot's content is not read.
            loginListener = docRef.addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.w(ContentValues.TAG, "Listen failed.", e)
                    return@addSnapshotListener
                }

                if (snapshot == null) {
                    Log.d(ContentValues.TAG, "Current data: null")
                }
            }
        }
        setupViews()

        if (openedFromDeepLink) {
            // The URL comes from the `url_data` key of the `data` preferences file; without it
            // nothing is opened.
            val baseActivity = baseContext
                .getSharedPreferences("data", Context.MODE_PRIVATE)
            val sharedPreferences = baseActivity
            val url = sharedPreferences.getString("url_data", null)
            if (url != null) {
                val title = baseContext.getString(R.string.sigue_tu_pedido)

                val intent = Intent(
                    baseContext,
                    GenericWebViewActivity::class.java
                )
                val bundle = BundleBuilder.create(
                    "title", title,
                    "webview", url
                )
                bundle.putString(
                    "error", ""
                )
                intent.putExtras(bundle)
                // The script checks every 500 ms until a `chat-button` element exists. It then
                // sends chat clicks to `app.onChatClicked`, and sends tab clicks to the status or
                // detail callback, but only when the clicked tab differs from the previous one;
                // tracking starts on the status tab.
                intent.putExtra(
                    "javascript",
                    "var prev = 'lws-tabs-tab-stateTab';\n" +
                            "            var inter = setInterval(() => {\n" +
                            "                if (document.getElementsByClassName('chat-button').length > 0) {\n" +
                            "                    clearInterval(inter);\n" +
                            "                    document.getElementsByClassName('chat-button')[0].addEventListener('click', function() {\n" +
                            "                        app.onChatClicked();\n" +
                            "                    }, false);\n" +
                            "                    Array.prototype.forEach.call(document.getElementsByClassName('ant-tabs-tab'), function(el) {\n" +
                            "                        el.addEventListener('click', function() {\n" +
                            "                            if (el.childNodes[0].id !== prev) {\n" +
                            "                                if (el.childNodes[0].id === 'lws-tabs-tab-stateTab') {\n" +
                            "                                    app.onOrderStatusClicked();\n" +
                            "                                } else {\n" +
                            "                                    app.onOrderDetailClicked();\n" +
                            "                                }\n" +
                            "                                prev = el.childNodes[0].id;\n" +
                            "                            }\n" +
                            "                        }, false)\n" +
                            "                    });\n" +
                            "                }\n" +
                            "            }, 500);"
                )
                intent.putExtra("fromLogin", true)
                startActivity(intent)
                // Removing the key after launch opens the page only once; a later creation with
                // the same extra finds no URL.
                baseContext
                    .getSharedPreferences("data", Context.MODE_PRIVATE)
                    .edit()
                    .remove("url_data")
                    .apply()
            }
        }

        // Runs in the view model's scope, so validation is not cancelled when this activity
        // instance is recreated on a configuration change.
        viewModel.viewModelScope.launch {
            viewModel.validateAuthentication()
        }

        viewModel.isInMaintenanceLiveData.observe(
            this, ErrorObserver(this, errorText = titleText)
        )
    }

    override fun onResume() {
        super.onResume()
        val bannerItem = SharedPreferenceUtils.getBannerItem(applicationContext)
        // Only a banner with a null `isOpen` is rewritten, as false; stored true or false values
        // stay as they are.
        bannerItem?.let {
            if (it.isOpen == null) {
                it.isOpen = false
                SharedPreferenceUtils.saveBannerItem(it, applicationContext)
            }
        }
    }

    override fun onDestroy() {
        // Stops the Firestore snapshot listener before destruction; it is null when it was never
        // registered.
        loginListener?.remove()
        loginListener = null
        super.onDestroy()
    }

}
