/*
 * Hosts the wallet flow. On create it reads the wallet query's response code and deep-link extras
 * from the launching intent, then wires view-model observers, a local broadcast receiver and a
 * network check; the wallet screens then call back into it. handleResponseCode maps that code to a
 * first destination in the wallet nav host, usually after an important message or a result dialog,
 * and any unmatched code ends in an error dialog that finishes the activity. Permission and
 * activity results arrive here rather than in the screens, so both are routed by taking the first
 * child fragment of the visible fragment and calling that screen's methods. The activity also owns
 * UI state the screens toggle: the loading dialog, the header overlay and buttons, a list of open
 * alerts that prepareFinish closes, and the how-it-works bottom menu.
 */
package com.syverio.appcompania.views.wallet.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender.SendIntentException
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import com.syverio.appcompania.R
import com.syverio.appcompania.models.home.WalletQueryResponseCode
import com.syverio.appcompania.viewmodels.wallet.WalletViewModel
import com.syverio.appcompania.views.findus.FindUsFragment
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRSuccessfulAnnulationFragment
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRSuccessfulPaymentFragment
import com.syverio.appcompania.views.wallet.fragment.send.WalletSendCompletedFragment
import com.syverio.appcompania.views.wallet.fragment.send.WalletSendFragment
import com.syverio.appcompania.views.wallet.utils.BottomMenuFragmentHow
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityTuyaBinding
import unnamed.AlertButtonListener
import unnamed.AlertClickListener
import unnamed.AlertFragmentClickListener
import unnamed.AnalyticsEvents
import unnamed.BaseBindingActivity
import unnamed.ButtonClickListener
import unnamed.DialogCheckPricePermissionsBinding
import unnamed.DialogClickListener
import unnamed.DialogFragmentClickListener
import unnamed.DialogHelper
import unnamed.LoadingObserver
import unnamed.MaintenanceObserver
import unnamed.NetworkConnection
import unnamed.NetworkObserver
import unnamed.OptionClickListener
import unnamed.PermissionDialog
import unnamed.RemoteConfigLoader
import unnamed.ResultUtils
import unnamed.SettingsSuccessListener
import unnamed.ToastUtils
import unnamed.TurnBroadcastReceiver
import unnamed.WalletCallbacks
import unnamed.WalletDialogs
import unnamed.WalletObserver

/**
 * Hilt generates Hilt_WalletActivity as a subclass of BaseBindingActivity, and the layout binding
 * is handed up that chain as ActivityTuyaBinding::inflate; WalletCallbacks is the interface
 * through which this activity is called back.
 */
@AndroidEntryPoint(BaseBindingActivity::class)
class WalletActivity : Hilt_WalletActivity<ActivityTuyaBinding>(ActivityTuyaBinding::inflate), WalletCallbacks {

    /**
     * Both are assigned in onCreate. The receiver is unregistered in onDestroy, and the connection
     * is what registerNetworkCheck and unregisterNetworkCheck attach to, so calling either of
     * those before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var broadcastReceiver: TurnBroadcastReceiver
    private lateinit var checkNetworkConnection: NetworkConnection

    /**
     * Built on first use and then reused, so registerNetworkCheck and unregisterNetworkCheck add
     * and remove the same instance, and setServicesAlert feeds that same observer.
     */
    private val networkObserver by lazy {
        NetworkObserver(this, 15)
    }

    /**
     * Activity-scoped view model from the viewModels() delegate; it is created on first access and
     * survives configuration changes, which is why onCreate touches it before any observer is
     * attached.
     */
    val viewModel: WalletViewModel by viewModels()

    // Loading
    private var loadingDialog: AlertDialog? = null
    private var isLoading: Boolean = false

    /**
     * Holds 0 until onCreate replaces it with the launch extra. handleResponseCode and
     * checkImportantMessage read it, and the walletResponseCode property is the public view onto
     * the same value.
     */
    private var responseCode = 0
    /** The wallet query's response code, as the screens read it (and the query's answer sets it). */
    var walletResponseCode: Int get() = responseCode; set(value) { responseCode = value }

    /**
     * Read from the launching intent in onCreate and left public so the screens can act on a
     * deep-link redirect; both stay null when the extras are absent.
     */
    var deepRedirect: String? = null
    var deepRedirectWebViewUrl: String? = null

    /**
     * Logs the click with the city name in the label, then opens the dialer with the number filled
     * in. ACTION_DIAL only fills the dialer, so no call permission is needed and the user still
     * places the call.
     */
    override fun callPhone(phone: String, nameCity: String) {
        AnalyticsEvents.logEvent(
            this,
            getString(R.string.analytics_screen_name_verify_data),
            getString(R.string.analytics_flow_create_wallet),
            "telefono :: $nameCity",
            getString(R.string.analytics_firebase_click)
        )
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel: $phone")))
    }

    /**
     * Created with the activity and given hideHowBottom, so the sheet can ask the activity to
     * dismiss it; it is shown from the modelWallet click in onCreate.
     */
    private val bottomMenu = BottomMenuFragmentHow(::hideHowBottom)

    /**
     * showBackButton gates the back button inside setToolbarVisible, so the button appears only
     * when both the requested visibility and this flag are true; showToolbar is the header state
     * applied in onCreate.
     */
    var showBackButton = true
    var showToolbar = true
    var enableBackNavigation = true
    var allowRefresh = true

    private var canRetry = true
    /**
     * One instance, reused across results; it is shown under the tag dialog_permission when
     * storage access is denied with no rationale left on the send-completed screen.
     */
    private var permissionDialog = PermissionDialog()
    /**
     * Alerts that screens hand over through addAlert, registerDialog or addOpenAlert;
     * prepareFinish dismisses the ones still showing and empties the list.
     */
    private val openAlerts = arrayListOf<AlertDialog>()
    private var isActive = true

    /**
     * Companion fields belong to the class, not an instance, so their values persist across
     * recreated activities for the life of the process.
     */
    companion object {
        var isFirstLaunch = true
        var lastScreenName = ""
    }

    private fun hideHowBottom() {
        bottomMenu.dismiss()
    }

    /**
     * With send true, logs a pageview event carrying the screen, previous screen and flow names
     * before the dialog appears. In both cases the loading dialog is dismissed first so it cannot
     * sit over the result dialog, and the dialog receives navigate and send. handleResponseCode
     * calls this with true for WALLET_ANOTHER_CLIENT and false for NOT_FIT_FOR_WALLET, and both
     * pass finish as navigate.
     */
    fun trackPageAndShow(send: Boolean, navigate: () -> Unit) {
        if (send) {
            val screenName = getString(R.string.analytics_screen_name_verify_data)
            val flow = getString(R.string.analytics_flow_create_wallet)
            val previousScreen = getString(R.string.analytics_screen_name_lobby)
            val bundle = Bundle()
            bundle.putString("event_name", "pageview")
            bundle.putString("screen_name", screenName)
            bundle.putString("previous_screen", previousScreen)
            bundle.putString("flow", flow)
            bundle.putString("tuya", "DemoWallet")
            FirebaseAnalytics.getInstance(this).logEvent("pageview", bundle)
        }
        dismissDialog()
        WalletDialogs.showResultDialog(
            this,
            navigate,
            this,
            send
        )
    }

    /**
     * Toggles the overlay view only; the loading dialog is separate and is managed by showDialog
     * and dismissDialog.
     */
    fun setLoadingVisible(visible: Boolean) {
        binding.overlay.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The dialog is created once and reused, and the isShowing check keeps repeated calls from
     * showing it twice; the assignment just above makes loadingDialog non-null before that check
     * runs.
     */
    fun showDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(this)
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /**
     * The first call finds messageWalletImportant unset, shows the message with block as its
     * action, and stores true. Every later call, while that flag stays stored, runs block
     * directly. In both cases the loading dialog is dismissed first.
     */
    fun checkImportantMessage(block: () -> Unit) {
        dismissDialog()
        val getStateMessage = viewModel.getStateMessageWalletUseCase
        val shouldShow = getStateMessage.preferences
            .getPreferences(getStateMessage.context)
            .getBoolean("messageWalletImportant", false)

        if (!shouldShow) {
            DialogHelper.showImportantMessage(
                this,
                block,
                responseCode
            )
            // The flag is written as soon as the message is shown, not when the user responds to
            // it.
            val saveStateMessage = viewModel.saveStateMessageWalletUseCase
            saveStateMessage.preferences
                .getPreferences(saveStateMessage.context)
                .edit().putBoolean("messageWalletImportant", true).apply()
        } else {
            block()
        }

    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityBinding = binding
        // Creates the view model before the binding is set up
        viewModel
        activityBinding.C()
        // A missing extra falls back to FIT_FOR_WALLET's code, so a launch without it takes the
        // onboarding-or-OTP branch of handleResponseCode.
        responseCode = intent.getIntExtra("tuyaCodeResponse", WalletQueryResponseCode.FIT_FOR_WALLET.code)
        deepRedirect = intent.getStringExtra("deepRedirect")
        deepRedirectWebViewUrl = intent.getStringExtra("deepRedirectWebViewUrl")
        intent.getStringExtra("deepRedirectNameToShow")

        // The header back button finishes the activity outright instead of popping the nav stack.
        binding.backButton.setOnClickListener { finish() }

        // The observers are bound to this activity as lifecycle owner, so they are removed when it
        // is destroyed.
        viewModel.walletQueryResult.observe(this, WalletObserver(this, 1))
        viewModel.isLoading.observe(this, LoadingObserver(this, 24))

        broadcastReceiver = TurnBroadcastReceiver(this)

        // Registered only for the TURN_BROADCAST action through the app-local broadcast manager;
        // onDestroy unregisters this same instance, which is why it is kept in a field.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("TURN_BROADCAST"))
        RemoteConfigLoader.load(viewModel.remoteConfig, false, viewModel)
        viewModel.countdownText.observe(this, WalletObserver(this, 0))

        // Shows the bottom menu created with the activity; hideHowBottom dismisses it again.
        binding.modelWallet.setOnClickListener {
            bottomMenu.show(supportFragmentManager, bottomMenu.tag)
        }

        // Applies showToolbar to the header. onResume runs after onCreate and hides both header
        // buttons again, so after each resume they stay hidden until a screen calls
        // setToolbarVisible(true).
        setupToolbarBasedOnPreferences()

        // The connection must be assigned before registerNetworkCheck, which attaches the lazily
        // built observer to it with this activity as lifecycle owner.
        checkNetworkConnection = NetworkConnection(application)
        registerNetworkCheck()

        viewModel.initialSetup()
        viewModel.showMaintenanceMode.observe(this, MaintenanceObserver(this, 14))
    }

    /**
     * Chooses the first wallet screen from responseCode. FIT_FOR_WALLET always shows the important
     * message. LINK_REQUIRED, DATA_UPDATE and WITH_WALLET go through checkImportantMessage, so
     * they show it only while its flag is unset. WALLET_ANOTHER_CLIENT and NOT_FIT_FOR_WALLET show
     * the result dialog, with finish as its action. Any value matching none of these shows the
     * error dialog, with finish as its action.
     */
    fun handleResponseCode() {
        var response: Int = responseCode
        when (response) {
            //Apto

            WalletQueryResponseCode.FIT_FOR_WALLET.code -> {
                // Onboarding is shown while shouldShowOnboarding in the data preferences is false
                // or absent; once it is true the flow goes straight to OTP. The LINK_REQUIRED
                // branch repeats this same choice.
                val callback: () -> Unit = {
                    val sharedPreferences = getSharedPreferences("data", MODE_PRIVATE)
                    if (!sharedPreferences.getBoolean("shouldShowOnboarding", false)) {
                        Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                            .navigate(R.id.onBoardingFragment, null, null)
                    } else {
                        Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                            .navigate(R.id.OTPFragment, null, null)
                    }
                }
                // Dismissed before the message so the loading dialog does not cover it; unlike
                // checkImportantMessage, no preference flag is read or written on this path.
                dismissDialog()
                DialogHelper.showImportantMessage(
                    this,
                    callback,
                    responseCode
                )
            }

            //LINK_REQUIRED

            WalletQueryResponseCode.LINK_REQUIRED.code -> {
                checkImportantMessage {
                    val sharedPreferences = getSharedPreferences("data", MODE_PRIVATE)
                    if (!sharedPreferences.getBoolean("shouldShowOnboarding", false)) {
                        Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                            .navigate(R.id.onBoardingFragment, null, null)
                    } else {
                        Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                            .navigate(R.id.OTPFragment, null, null)
                    }
                }
            }

            //WALLET_ANOTHER_CLIENT
            WalletQueryResponseCode.WALLET_ANOTHER_CLIENT.code -> {
                trackPageAndShow(true, navigate = {
                    finish()
                })
            }

            //DATA_UPDATE
            WalletQueryResponseCode.DATA_UPDATE.code -> {
                checkImportantMessage {
                    Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                        .navigate(R.id.walletUpdateProfileFragment, null, null)
                }
            }

            //NOT_FIT_FOR_WALLET
            WalletQueryResponseCode.NOT_FIT_FOR_WALLET.code -> {
                 trackPageAndShow(false, navigate = {
                     finish()
                 })
            }

            //WITH_WALLET
            WalletQueryResponseCode.WITH_WALLET.code -> {
                // A client who already has a wallet skips onboarding and goes straight to OTP.
                checkImportantMessage{
                    Navigation.findNavController(this, R.id.nav_host_fragment_wallet)
                        .navigate(R.id.OTPFragment, null, null)
                }
            }

            else -> {
                showErrorAndExit()
            }
        }
    }


    /**
     * Passes the expiry value straight to the view model; this activity does no parsing of it.
     */
    fun startSessionExpiry(caducidadSession: String) {
        viewModel.initiateSessionExpiry(caducidadSession)
    }

    /**
     * Handles the two request codes this activity starts: 12345 from the location-settings
     * resolution and 54321 from the contact picker. Both look up the current screen as the first
     * child of the visible fragment, so a missing visible fragment or an empty child list throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 12345) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val fragment = getVisibleFragment()?.childFragmentManager!!.fragments[0]
                    if (fragment is FindUsFragment) {
                        fragment.requestLocation(true)
                    }
                }

                // Refusing the location-settings prompt leaves the find-us screen by going back.
                Activity.RESULT_CANCELED -> {
                    onBackPressed()
                }
            }
        }
        // Reads the picked contact's number from the returned URI; the cursor is closed afterwards
        // whether or not a row was found.
        if (requestCode == 54321 && resultCode == RESULT_OK) {
            data?.data?.let { contactUri ->
                val cursor = contentResolver.query(contactUri, null, null, null, null)
                if (cursor?.moveToFirst() == true) {
                    val phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val number = cursor.getString(phoneNumberIndex)
                    val fragment = getVisibleFragment()?.childFragmentManager!!.fragments[0]
                    if (fragment is WalletSendFragment) {
                        // Spaces and every +57 occurrence are stripped, and then only a
                        // 10-character value starting with 3 is accepted. '+57 300 123 4567'
                        // becomes '3001234567' and is posted to the screen's view model; '300 123'
                        // becomes '300123', 6 characters, and shows the invalid-number toast.
                        var cellNumber = number.replace(" ", "").replace("+57", "")
                        if (cellNumber.isNotEmpty() && cellNumber.first().toString() == "3" && cellNumber.length == 10) {
                            // postValue queues the update to the main thread instead of setting it
                            // synchronously.
                            fragment.getViewModel().cellNumber.postValue(cellNumber)
                        } else {
                            val msg = fragment.getString(R.string.text_wallet_error_number_cell_invalid)
                            ToastUtils.show(
                                msg,
                                fragment.requireActivity(),
                                Gravity.BOTTOM,
                                R.drawable.background_black,
                                10f
                            )
                        }
                    }
                }
                cursor?.close()
            }
        }
    }

    /**
     * Routes every permission result by the current screen, the first child of the visible
     * fragment, and by permissions[0]; requestCode is not consulted. An empty grantResults, which
     * Android returns when a request is interrupted, skips every branch. The loading dialog is
     * dismissed and super is called after whichever branch ran, or after none.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (val fragment = getVisibleFragment()?.childFragmentManager!!.fragments[0]) {
            is WalletQRCodeReaderFragment -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.CAMERA)) {
                    val shouldProvideRationaleCamera =
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    // There are three outcomes. A denial with no rationale to show builds the
                    // custom permission dialog and stores it in the fragment's permissionsDialog.
                    // A denial with a rationale still available leaves the screen through
                    // super.onBackPressed. A grant hands control back to the fragment's camera
                    // check.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleCamera) {
                        val description = getString(R.string.check_price_permissions_camera_description)
                        // The fragment's previous permissions dialog is dismissed before the new
                        // one replaces it in permissionsDialog, so only one is referenced at a
                        // time.
                        fragment.dismissPermissionsDialog()
                        val view = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_check_price_permissions, null)
                        val dialogBinding = DialogCheckPricePermissionsBinding.bind(view)
                        val builder = AlertDialog.Builder(fragment.requireContext())
                            .setView(view)
                            .setTitle("")
                        val dialog = builder.show()
                        fragment.permissionsDialog = dialog
                        // Not cancelable, so the dialog closes only through its buttons, whose
                        // listeners are given the fragment.
                        dialog.setCancelable(false)
                        // The transparent window background lets the inflated layout draw its own
                        // background in place of the default dialog frame.
                        fragment.permissionsDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialogBinding.textDescription.text = description
                        dialogBinding.buttonConfigure.setOnClickListener(ButtonClickListener(fragment, 25))
                        dialogBinding.buttonCancel.setOnClickListener(DialogClickListener(fragment, 0))
                        dialogBinding.buttonClose.setOnClickListener(OptionClickListener(fragment, 16))
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        super.onBackPressed()
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fragment.getCheckCameraPermission()
                    }
                }
            }

            is WalletQRSuccessfulPaymentFragment -> {
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val shouldProvideRationaleStorage =
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Follows the camera case, but the close button is hidden and the two
                    // remaining buttons are given the dialog itself. A denial with a rationale
                    // still available does nothing here, and a grant retries saving the QR image.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleStorage) {
                        val description = getString(
                            R.string.check_price_permissions_external_store_description
                        )
                        val view = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_check_price_permissions, null)
                        val builder = AlertDialog.Builder(fragment.requireContext())
                            .setView(view)
                            .setTitle("")
                        val dialogBinding = DialogCheckPricePermissionsBinding.bind(view)
                        val dialog = builder.show()
                        dialog.setCancelable(false)
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialogBinding.textDescription.text = description
                        dialogBinding.buttonClose.visibility = View.GONE
                        dialogBinding.buttonConfigure.setOnClickListener(DialogFragmentClickListener(dialog, fragment, 13))
                        dialogBinding.buttonCancel.setOnClickListener(AlertClickListener(dialog, 2))
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fragment.saveQrImage()
                    }
                }
            }

            is WalletQRSuccessfulAnnulationFragment -> {
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val shouldProvideRationaleStorage =
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Mirrors the payment receipt branch, except that a grant retries
                    // deleteQrImage instead of saveQrImage.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleStorage) {
                        val description = getString(
                            R.string.check_price_permissions_external_store_description
                        )
                        val view = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_check_price_permissions, null)
                        val dialogBinding = DialogCheckPricePermissionsBinding.bind(view)
                        val dialog = AlertDialog.Builder(fragment.requireContext())
                            .setView(view)
                            .setTitle("")
                            .show()
                        dialog.setCancelable(false)
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialogBinding.textDescription.text = description
                        dialogBinding.buttonClose.visibility = View.GONE
                        dialogBinding.buttonConfigure.setOnClickListener(DialogFragmentClickListener(dialog, fragment, 12))
                        dialogBinding.buttonCancel.setOnClickListener(AlertClickListener(dialog, 1))
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fragment.deleteQrImage()
                    }
                }
            }

            is FindUsFragment -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val shouldProvideRationaleLocation =
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    // A denial without rationale lets the fragment show its own permissions
                    // dialog, and a denial with a rationale goes back. A grant requests a location
                    // right away when GPS is on; otherwise it first asks Play services to check
                    // the device's location settings.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleLocation) {
                        fragment.showPermissionsDialog(getString(R.string.check_price_permissions_location_description))
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        super.onBackPressed()
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val locationManager =
                            getSystemService(LOCATION_SERVICE) as LocationManager
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            fragment.requestLocation(false)
                        } else {
                            // The high-accuracy request with a 2000 ms interval is only what the
                            // settings check is evaluated against; no location updates are
                            // requested with it here.
                            val request = LocationRequest.create().apply {
                                interval = 2000
                                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            }

                            val builder = LocationSettingsRequest.Builder()
                                .addLocationRequest(request)
                            val client: SettingsClient =
                                LocationServices.getSettingsClient(this)
                            val task: Task<LocationSettingsResponse> = client
                                .checkLocationSettings(builder.build())

                            // When the settings fall short but can be fixed, the system dialog is
                            // started with request code 12345, and its answer comes back through
                            // onActivityResult, which requests the location on OK or goes back on
                            // cancel. The listener is tied to this activity, so the Tasks API
                            // removes it when the activity stops.
                            task.addOnFailureListener(
                                this,
                                OnFailureListener { e ->
                                    if (e is ResolvableApiException) {
                                        try {
                                            e.startResolutionForResult(
                                                this,
                                                12345
                                            )
                                        } catch (e: SendIntentException) {
                                            e.printStackTrace()
                                        }
                                    }
                                })
                            task.addOnSuccessListener(SettingsSuccessListener(this, 14))
                        }
                    }
                }
            }

            is WalletSendFragment -> {
                val fragment: WalletSendFragment = fragment as WalletSendFragment
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.READ_CONTACTS)) {
                    val shouldProvideRationaleContact =
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                    // A denial with no rationale gets the same custom dialog with the close button
                    // hidden. A grant opens the system contact picker limited to phone entries,
                    // whose result arrives as request 54321 in onActivityResult. A denial with a
                    // rationale still available does nothing.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleContact) {
                        val description = getString(
                            R.string.check_price_permissions_contact_description
                        )
                        val view = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_check_price_permissions, null)
                        val dialogBinding = DialogCheckPricePermissionsBinding.bind(view)
                        val dialog = AlertDialog.Builder(fragment.requireContext())
                            .setView(view)
                            .setTitle("")
                            .show()
                        dialog.setCancelable(false)
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialogBinding.textDescription.text = description
                        dialogBinding.buttonClose.visibility = View.GONE
                        dialogBinding.buttonConfigure.setOnClickListener(AlertFragmentClickListener(dialog, fragment, 11))
                        dialogBinding.buttonCancel.setOnClickListener(AlertButtonListener(dialog, 4))
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(Intent.ACTION_PICK)
                        // The phone content type makes the returned URI point at a phone data row,
                        // which is what lets onActivityResult read the NUMBER column from it.
                        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                        startActivityForResult(intent, 54321)
                    }
                }
            }

            is WalletSendCompletedFragment -> {
                if ((grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val shouldProvideRationaleStorage =
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Only a denial with no rationale is handled here, through the shared
                    // permissionDialog; a grant triggers nothing from this activity.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldProvideRationaleStorage) {
                        permissionDialog.show(supportFragmentManager, "dialog_permission")
                    }
                }
            }
        }

        // Runs after any branch, or when none matched, so the loading dialog is closed whatever
        // the result.
        dismissDialog()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Hides the header's back and how-it-works buttons on every resume, overriding what
        // onCreate applied from showToolbar.
        setToolbarVisible(false)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // and keep receiving TURN_BROADCAST after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Removes the same lazily created observer that registerNetworkCheck attached.
     */
    fun unregisterNetworkCheck() {
        checkNetworkConnection.removeObserver(networkObserver)
    }

    fun registerNetworkCheck() {
        checkNetworkConnection.observe(this, networkObserver)
    }

    /**
     * Returns the first visible fragment among those attached directly to the activity, or null;
     * callers take its first child as the current wallet screen.
     */
    fun getVisibleFragment(): Fragment? =
        supportFragmentManager.fragments.firstOrNull { it != null && it.isVisible }

    /**
     * Does nothing when the dialog was never created or is already hidden; showDialog can show the
     * same instance again later.
     */
    fun dismissDialog() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    fun clearOpenAlerts() = openAlerts.clear()

    /**
     * The error dialog is given finish as its action, so confirming it ends the wallet activity.
     */
    fun showErrorAndExit() {
        ResultUtils.showErrorDialog(this, { finish() })
    }

    fun setBottomContainerVisible(visible: Boolean) {
        binding.bottomContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun addAlert(alert: AlertDialog) {
        openAlerts.add(alert)
    }

    /** The overlay over the wallet's header: shown by the receipts, hidden by the other screens. */
    fun setOverlayVisible(visible: Boolean) = setLoadingVisible(visible)

    /** A dialog a screen shows, kept with the open alerts so that prepareFinish closes it. */
    fun registerDialog(dialog: AlertDialog) = addAlert(dialog)

    /**
     * Another entry point into the same openAlerts list. Duplicates are not filtered, and
     * prepareFinish copes with them because it checks isShowing before each dismiss.
     */
    fun addOpenAlert(alert: AlertDialog) = addAlert(alert)

    /** Before leaving the wallet: the open alerts and the loading dialog are closed. */
    fun prepareFinish() {
        // Only alerts still showing are dismissed, and then the list is emptied so the same alerts
        // are not handled again on a later call.
        openAlerts.forEach { if (it.isShowing) it.dismiss() }
        clearOpenAlerts()
        dismissDialog()
    }

    /** The header's back and "how it works" buttons, as the screens ask (showToolbar, showBackButton). */
    fun setToolbarVisible(visible: Boolean) {
        // The back button needs both visible and showBackButton, while the how-it-works button
        // follows visible alone; with visible true and showBackButton false, only the how-it-works
        // button shows.
        binding.backButton.visibility = if (visible && showBackButton) View.VISIBLE else View.GONE
        binding.modelWallet.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setupToolbarBasedOnPreferences() = setToolbarVisible(showToolbar)

    // The wallet home's (WalletLobbyFragment): its last connection, its wallet's code, and its
    // server (the wallet closes) and network (the offline message) errors.
    var elapsedRealtime: unnamed.LastConnection? = null
    /**
     * Stores the query's code as the response code that handleResponseCode reads next; it does not
     * call handleResponseCode itself.
     */
    fun setServicesWallet(query: unnamed.WalletQuery) { walletResponseCode = query.code }
    /**
     * A server error ends the flow through the error dialog; false does nothing.
     */
    fun setServicesWallet(serverError: Boolean) { if (serverError) showErrorAndExit() }
    /**
     * A network error is passed as false to the same network observer that registerNetworkCheck
     * attaches; false for networkError does nothing.
     */
    fun setServicesAlert(networkError: Boolean) { if (networkError) networkObserver.onChanged(false) }
}
