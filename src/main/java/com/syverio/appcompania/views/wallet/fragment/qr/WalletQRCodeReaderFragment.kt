/*
 * Runs the wallet's camera screen that reads a payment QR code. onCreateView connects the single
 * barcodeScanner to the preview view and binds the view model's LiveData to observer objects. It
 * then checks camera permission, places the viewport hole over the finder, and logs a pageview.
 * Each decoded result goes to the view model. With stored app tokens it posts the text, sets
 * loading and launches validateQr; without them it flags tokenMissing. Camera start depends on
 * viewModel.cameraPermissionGranted, which checkCameraPermission sets and onResume reads. onPause,
 * onStop and onDestroy each call resetScan.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syverio.appcompania.R
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.utilities.barcodedetection.BarcodeFragmentImplementation
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BackButtonListener
import unnamed.BarcodeType
import unnamed.BaseBindingFragment
import unnamed.FragmentWalletQrCodeReaderBinding
import unnamed.ProfileAddressObserver
import unnamed.ProfileErrorObserver
import unnamed.ProfileOrdersObserver
import unnamed.ScanDialogObserver
import unnamed.ScanStateObserver
import unnamed.SharedPreferenceUtils
import unnamed.ViewportLayoutListener
import unnamed.WalletQRCodeReaderViewModel

class WalletQRCodeReaderFragment : BaseBindingFragment() {

    lateinit var binding: FragmentWalletQrCodeReaderBinding
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the model lives as long as this
     * fragment instance, not the activity.
     */
    val viewModel: WalletQRCodeReaderViewModel by lazy { ViewModelProvider(this)[WalletQRCodeReaderViewModel::class.java] }
    /**
     * Reaches the activity through parentFragment, so this fragment must be nested in a parent
     * fragment hosted by a WalletActivity; a null parent or another activity type makes the first
     * access throw.
     */
    private val walletActivity by lazy { parentFragment?.requireActivity() as WalletActivity }
    /**
     * When true, the next onResume clears it, resets viewModel.scanProcessed and sets torchOn back
     * to false.
     */
    var needsResetOnResume = false


    companion object {
        const val INITIAL_POSITION = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWalletQrCodeReaderBinding.inflate(inflater, container, false)

        // This is the first access of walletActivity, so the lazy cast above runs here, before
        // anything else in the view is set up.
        walletActivity.dismissDialog()
        binding.viewModel = viewModel

        // A new single-thread executor is created on every onCreateView call and handed to the
        // scanner for frame work.
        barcodeScanner.setupBarcodeReader(
            context = requireContext(),
            lifecycle = lifecycle,
            lifecycleOwner = this,
            scope = lifecycleScope,
            type = BarcodeType.EXITO_PAY_QR,
            previewView = binding.previewView,
            executorService = Executors.newSingleThreadExecutor(),
            providedOrientation = null,
            decoded = { barcodeResult ->
                val scanViewModel = viewModel
                scanViewModel.resetScan()
                scanViewModel.torchOn.value = true
                val tokens: GetAppTokens? = unnamed.WalletPreferences.getAppTokens(scanViewModel.context, 1)
                if (tokens != null) {
                    // postValue works from any thread, which matters if the decode callback runs
                    // on the scanner's executor rather than the main thread.
                    scanViewModel.qrText.postValue(barcodeResult)
                    scanViewModel.loading.postValue(true)
                    // Validation runs in a coroutine started through the view model, using the
                    // tokens read just before.
                    scanViewModel.launch { scanViewModel.validateQr(tokens, barcodeResult) }
                } else {
                    // Without stored tokens no validation starts; tokenMissing is observed below
                    // through ScanStateObserver.
                    scanViewModel.tokenMissing.postValue(true)
                }
                viewModel.resetScan()
                vibrate(this)
            }
        )

        // These observers use viewLifecycleOwner, so they are removed when this view is destroyed
        // and re-added on the next onCreateView.
        viewModel.loading.observe(viewLifecycleOwner, ProfileOrdersObserver(this, 17))
        viewModel.showAlert.observe(
            viewLifecycleOwner,
            ProfileErrorObserver(this, 20)
        )

        viewModel.showScanError.observe(
            viewLifecycleOwner, ScanStateObserver(
                this,
                1
            )
        )

        viewModel.showLoading.observe(
            viewLifecycleOwner,
            ScanDialogObserver(
                this,
                1
            )
        )

        viewModel.tokenMissing.observe(
            viewLifecycleOwner, ScanStateObserver(
                this,
                0
            )
        )

        viewModel.showDialog.observe(
            viewLifecycleOwner, ScanDialogObserver(
                this,
                0
            )
        )

        // Unlike the others, navigateBack is observed with the activity as owner. Its observer
        // stays active until the activity is destroyed, and each onCreateView adds another one.
        viewModel.navigateBack.observe(
            requireActivity(),
            ProfileAddressObserver(this, 21)
        )
        // Called after all observers are attached, so any scan it starts already has them
        // listening.
        checkCameraPermission()


        val viewPortPosition = IntArray(2)
        val viewPortDimension = FloatArray(2)
        val displayMetrics = DisplayMetrics()
        val densityDpi: Int = requireContext().resources.displayMetrics.densityDpi
        // Two dp in pixels: densityDpi / 160 is the dp scale, so at 480 dpi the scale is 3 and
        // roundCorner is 6 px.
        val roundCorner: Float = densityDpi / 160f * 2
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        // getIdentifier returns 0 when the platform dimension is not found, so the status bar
        // height falls back to 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }

        // Places the viewport hole over the scan view finder once it has been laid out
        with(binding.scanViewFinder) {

            // Converts the finder's screen position into hole coordinates. y drops the status bar
            // height and 60 dp and adds roundCorner, while x adds roundCorner. Width and height
            // shrink by roundCorner on each side. At 480 dpi, with a 72 px status bar and the
            // finder at y 600, y = 600 - 72 + 6 - 180 = 354, and a 900 px width becomes 888.
            fun setValues() {
                getLocationOnScreen(viewPortPosition)
                viewPortDimension[0] = width.toFloat()
                viewPortDimension[1] = height.toFloat()
                viewPortDimension[0] += 0f
                viewPortDimension[1] += 0f
                binding.viewPortHole.apply {
                    setyCoord((viewPortPosition[1].toFloat() - statusBarHeight + roundCorner) - requireContext().resources.displayMetrics.densityDpi / 160f * 60f - 0f)
                    setxCoord(viewPortPosition[0] + roundCorner - 0f)
                    setWidth(viewPortDimension[0] - roundCorner * 2f)
                    setHeight(viewPortDimension[1] - roundCorner * 2f)
                }
            }

            // A laid-out view with no pending layout already has its final size and position.
            // Otherwise ViewportLayoutListener gets the same arrays, status bar height and corner
            // size to work with after layout.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                setValues()
            } else {
                binding.scanViewFinder.addOnLayoutChangeListener(
                    ViewportLayoutListener(
                        viewPortPosition,
                        viewPortDimension,
                        this@WalletQRCodeReaderFragment,
                        statusBarHeight,
                        roundCorner
                    )
                )
            }
        }

        val nameSource = getString(R.string.analytics_screen_name_wallet)
        val nameDestiny = getString(R.string.analytics_screen_name_camara)
        val flow = getString(R.string.analytics_flow_qr_payment)
        val params = Bundle().apply {
            putString("event_name", "pageview")
            putString("screen_name", nameDestiny)
            putString("previous_screen", nameSource)
            putString("flow", flow)
        }
        // Records a pageview from the wallet screen to the camera screen within the QR payment
        // flow.
        AnalyticsLogger.logEvent(
            params, "tuya",
            "SampleWallet",
            requireContext(),
            "pageview",
            params
        )
        binding.lifecycleOwner = this

        binding.backButton.setOnClickListener(BackButtonListener(this, 19))
        return binding.root
    }

    /**
     * If the camera permission is denied, it is requested with request code 1 and
     * cameraPermissionGranted stays unchanged. The request goes through the activity, so the
     * activity receives the result. Otherwise the flag is set and a scan starts only when
     * startCamera reports success.
     */
    fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                activity as AppCompatActivity,
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.CAMERA,
                ),
                1,
            )
        } else {
            viewModel.cameraPermissionGranted = true
            if (barcodeScanner.startCamera()) {
                viewModel.startScan()
            }
        }
    }

    /**
     * Vibrates for 200 ms only when VIBRATE is granted; API 26 and later use a one-shot
     * VibrationEffect, older versions the duration overload.
     */
    private fun vibrate(fragment: Fragment) {
        if (ContextCompat.checkSelfPermission(
                fragment.requireContext(), android.Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = fragment.context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(200L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.resetScan()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.resetScan()
    }

    /**
     * Makes only the torch call on the scanner; no other scanner method is called here.
     */
    fun stopBarcodeScan() {
        barcodeScanner.enableTorch(false)
    }

    /**
     * onResume reruns the permission check only when this is exactly true, clearing it first so
     * the check runs once.
     */
    var cameraRequestPending: Boolean? = false

    override fun onPause() {
        super.onPause()
        viewModel.resetScan()
        // Undoes the keep-screen-on flag that onResume adds, so the screen can sleep while this
        // fragment is not in front.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(false)
        // Keeps the display awake while the scanner is in front; cleared again in onPause.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (cameraRequestPending == true) {
            cameraRequestPending = false
            checkCameraPermission()
        }

        // Runs on every resume, including the first. After a grant in onCreateView, startCamera is
        // therefore called again here.
        if (viewModel.cameraPermissionGranted) {
            if (barcodeScanner.startCamera()) {
                viewModel.startScan()
            }
        }

        if (needsResetOnResume) {
            needsResetOnResume = false
            viewModel.scanProcessed = false
            viewModel.torchOn.value = false
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView runs. The same instance
     * serves setup, permission checks, resume and torch control.
     */
    val barcodeScanner = BarcodeFragmentImplementation()
    var dialog: AlertDialog? = null
    /**
     * Clearing the reference after dismissing makes a repeated call do nothing.
     */
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }


    /** The camera-permission dialog the activity shows after a final denial. */
    var permissionsDialog: AlertDialog? = null
    fun dismissPermissionsDialog() { permissionsDialog?.dismiss(); permissionsDialog = null }
    /**
     * Public way to rerun checkCameraPermission from outside this fragment.
     */
    fun getCheckCameraPermission() = checkCameraPermission()
}
