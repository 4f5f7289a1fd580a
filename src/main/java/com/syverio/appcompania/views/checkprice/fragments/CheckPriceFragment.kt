/*
 * Runs a camera-based price checker: onCreateView starts a barcode reader whose decode callback
 * asks EngineOffersRepository for a product summary, hands the outcome to CheckPriceViewModel and
 * then vibrates. The view model's LiveData drive the screen through observers that show loaders,
 * dialogs, snackbars and panel moves. Scanning is gated by barcodeReader.canScan together with two
 * view-model flags: isScanning, which stays true until the onboarding preference is cleared, and
 * isCouponPending, which is set once the camera starts. onResume keeps the screen on, retries
 * permission requests deferred to system settings and re-enables scanning. onPause clears the
 * screen-on flag and caches the checked products.
 */
package com.syverio.appcompania.views.checkprice.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.utilities.barcodedetection.BarcodeFragmentImplementation
import com.syverio.appcompania.viewmodels.checkprice.CheckPriceViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.Executors
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.grantland.widget.AutofitHelper
import repository.engineoffers.EngineOffersRepository
import unnamed.CameraOverlay
import unnamed.CheckoutCache
import unnamed.DialogCheckPriceFarAwayBinding
import unnamed.DialogCheckPricePermissionsBinding
import unnamed.DialogFactory
import unnamed.Environment
import unnamed.FragmentCheckPriceBinding
import unnamed.NetworkChecker
import unnamed.PermissionHandler
import unnamed.ProductListAdapter
import unnamed.ProductResumeRequest
import unnamed.ScanType
import unnamed.SharedPreferenceUtils
import unnamed.ThrottledClickListener
import unnamed.bindHomeActivityViewModel
import unnamed.showCustomSnackbar

/**
 * Hilt injects this fragment through the generated Hilt_CheckPriceFragment base, which the class
 * must extend because the annotation names Fragment explicitly.
 */
@AndroidEntryPoint(Fragment::class)
class CheckPriceFragment : Hilt_CheckPriceFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set by showPermissionDialog just before it opens the app settings screen, and cleared in
     * onResume so the request runs again exactly once when the user returns; null counts as not
     * pending because only == true is tested.
     */
    private var pendingCameraPermission: Boolean? = false
    private var pendingLocationPermission: Boolean? = false
    /**
     * dragStartY is the last raw pointer Y. dragCurrentY is the panel translation being tracked.
     * dragLimit is the lowest allowed translation, 650 px above where the current touch began.
     */
    private var dragStartY = 0f
    private var dragCurrentY = 0f
    private var dragLimit = 0f
    /**
     * resetY is the absolute Y the summary panel snaps to after a scan. originalY is the bottom
     * panel's Y, read after the first layout.
     */
    private var resetY = 0f
    private var originalY = 0f
    private lateinit var binding: FragmentCheckPriceBinding
    private var bottomPanel: FrameLayout? = null
    private var summaryPanel: FrameLayout? = null
    private var productAdapter: ProductListAdapter? = null
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    /**
     * canScan on this reader decides whether scanning is active; onResume, saveOnboardingShown and
     * the isLoaderVisible observer switch it.
     */
    private val barcodeReader = BarcodeFragmentImplementation()
    private val viewModel: CheckPriceViewModel by viewModels { AppViewModelFactory(requireActivity().application) }
    private var permissionHandler: PermissionHandler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_check_price, container, false)
        binding.viewModel = viewModel
        // Both values come from the same stored token set at index 1, and the !! throws if
        // getTokens returns null.
        viewModel.productCode = SharedPreferenceUtils.getTokens(requireContext(), 1)!!.iaccessToken
        viewModel.barcode = SharedPreferenceUtils.getTokens(requireContext(), 1)!!.accessToken
        // The same overlay sits over the preview and is passed to the reader, so it can be drawn
        // in step with the camera frames.
        val overlay = CameraOverlay(requireContext())
        binding.containerPreview.addView(overlay)
        // A new single-thread executor is created each time the view is built and is handed to the
        // reader for frame analysis.
        barcodeReader.setupBarcodeReader(
            context = requireContext(),
            lifecycle = lifecycle,
            lifecycleOwner = this,
            scope = lifecycleScope,
            type = ScanType.CHECK_PRICE_BARCODE,
            previewView = binding.previewView,
            executorService = Executors.newSingleThreadExecutor(),
            overlay,
            decoded = { barcodeResult ->
                try {
                    // When offline no request is made; the callback only re-enables the skip and
                    // continue buttons through isCouponEnabled. postValue queues the update to the
                    // main thread, so it works whichever thread runs this callback.
                    if (NetworkChecker.isNetworkAvailable(viewModel.context)) {
                        val userId = viewModel.userSession.getUserId()
                        // The request carries the store code and the raw decoded value, and its
                        // outcome reaches the view model only through the two method references;
                        // the third callback does nothing.
                        EngineOffersRepository().getProductResume(
                            Environment.PROD,
                            viewModel.productCode,
                            viewModel.barcode,
                            ProductResumeRequest(viewModel.storeCode, barcodeResult),
                            viewModel::onProductResumeSuccess,
                            viewModel::onProductResumeError,
                            {},
                            userId
                        )
                    } else {
                        viewModel.isCouponEnabled.postValue(true)
                    }
                } catch (e: Exception) {
                    // Any exception thrown while building or starting the request stops the
                    // skeleton loader and flags a discount error; the vibration below runs in
                    // every case, including offline.
                    viewModel.isLoadingProducts.postValue(false)
                    viewModel.showDiscountError.postValue(true)
                }
                vibrate()
            }
        )

        bottomPanel = binding.bottomPanel
        summaryPanel = binding.summaryPanel
        // Reading y inside post waits until the panel has been laid out, because before the first
        // layout y is still 0.
        bottomPanel?.post { originalY = bottomPanel?.y ?: 0f }

        // Clearing the flag first keeps a stale true from popping the error as soon as observers
        // attach.
        viewModel.showDiscountError.value = false
        // Defaults to true, so a first run shows the onboarding until saveOnboardingShown stores
        // false.
        viewModel.isScanning =
            viewModel.context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean(
                "onboardingShowOnboardingChecker", true
            )

        // The cache load finishes before the global time request starts, and both are cancelled
        // with the fragment's lifecycle.
        lifecycleScope.launch {
            viewModel.getCompressDataFromCache()
            viewModel.apiTimeRepository.getApiGlobalTime()
        }

        viewModel.isLoadingProducts.observe(requireActivity()) {
            binding.recyclerSkeleton.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.isProductListVisible.observe(requireActivity()) {
            binding.productRecyclerView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.showEmptyState.observe(requireActivity()) {
            if (it) showConfirmDialog()

        }

        viewModel.isCouponEnabled.observe(requireActivity()) {
            toggleClickListeners(it)
        }
        // Each message replaces the hint text and slides the bottom panel 220 px up over 400 ms;
        // animateLayout moves it back three seconds later.
        viewModel.snackbarMessage.observe(requireActivity()) {
            binding.hintText.text = it
            animateLayout(bottomPanel, 400, 220f)
        }

        viewModel.showNetworkError.observe(requireActivity()) {
            if (it) showFarAwayDialog()
        }

        viewModel.showServerError.observe(requireActivity()) {
            if (it) requireView().showCustomSnackbar(
                message = getString(R.string.no_internet_warning),
                button1Text = "Entendido",
                actionRes = R.drawable.signal_wifi_off_ic
            )
        }

        // When loading ends, a 750 ms pause comes before the summary panel snaps to resetY and the
        // results replace the scan animation.
        viewModel.isDiscountLoading.observe(requireActivity()) { isLoading ->
            if (isLoading) {
                binding.scanResultLayout.visibility = View.GONE
                binding.scanAnimation.visibility = View.VISIBLE
            } else {
                lifecycleScope.launch {
                    delay(750)
                    resetLayoutY(summaryPanel, resetY)
                    binding.scanResultLayout.visibility = View.VISIBLE
                    binding.scanAnimation.visibility = View.GONE
                }
            }
        }

        // On the first finished load after the camera starts, resetY is placed above the panel's
        // start by the steps container's height (originalY 1200 and height 300 give 900), scanning
        // stops, and isCouponPending is cleared so the offset is computed once.
        viewModel.isLoaderVisible.observe(requireActivity()) { isLoaded ->
            if (!isLoaded) {
                hideScanAnimation(summaryPanel)
                if (viewModel.isCouponPending) {
                    resetY = originalY - binding.stepsContainer.height
                    barcodeReader.canScan = false
                    viewModel.isCouponPending = false
                }
            }
        }
        // Dragging becomes possible only when the cart has items; each non-empty update installs a
        // new touch listener in place of the old one.
        viewModel.cartProducts.observe(requireActivity()) {
            if (it.isNotEmpty()) setupDragListener(summaryPanel)
        }

        viewModel.showCheckoutButton.observe(requireActivity()) {
            if (it) binding.omitLayout.setBackgroundResource(R.drawable.background_gradient_button)
        }

        setupClickListeners()
        // Location permission is requested every time the view is created, whether or not it was
        // already granted.
        requestLocationPermission()

        // The manual button only shows a notice and starts nothing.
        binding.manualButton.setOnClickListener {
            requireView().showCustomSnackbar(
                message = getString(R.string.service_not_available),
                button1Text = getString(R.string.Entendido),
                actionRes = R.drawable.more_machines_ic
            )
        }

        // Lets the product name shrink its text size to fit its bounds.
        AutofitHelper.create(binding.productNameText)

        bindHomeActivityViewModel(viewLifecycleOwner.lifecycle, homeActivityViewModel)
        // Data-binding expressions in the layout observe the view model's LiveData with the
        // fragment as owner.
        binding.lifecycleOwner = this
        return binding.root
    }

    // The observers above are bound to the activity, so they are removed with the view they draw on.
    override fun onDestroyView() {
        with(viewModel) {
            listOf(
                isLoadingProducts, isProductListVisible, showEmptyState, isCouponEnabled, snackbarMessage,
                showNetworkError, showServerError, isDiscountLoading, isLoaderVisible, cartProducts,
                showCheckoutButton
            ).forEach { it.removeObservers(requireActivity()) }
        }
        super.onDestroyView()
    }

    /**
     * Only a non-empty list is written, so nothing is saved when no product was checked.
     */
    override fun onDestroy() {
        super.onDestroy()
        with(viewModel) {
            if (checkedProductList.isNotEmpty()){
                CheckoutCache.save(checkedProductList,cacheStore)
            }

        }
    }

    /**
     * Saves the same list as onDestroy, and clears the screen-on flag that onResume set.
     */
    override fun onPause() {
        super.onPause()
        with(viewModel) {
            if (checkedProductList.isNotEmpty()){
                CheckoutCache.save(checkedProductList,cacheStore)
            }
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Once onboarding is done, the scanner dialog is hidden on every resume, and the cached
        // data is reloaded each time.
        if (!viewModel.isScanning) viewModel.hideScannerDialog()
        lifecycleScope.launch { viewModel.getCompressDataFromCache() }

        // Retries the permission whose settings screen was opened from showPermissionDialog.
        if (pendingLocationPermission == true) {
            pendingLocationPermission = false
            requestLocationPermission()
        }

        if (pendingCameraPermission == true) {
            pendingCameraPermission = false
            checkCameraPermission()
        }

        // Scanning resumes only after the camera has been started. While onboarding is still
        // showing, it resumes only if a result is already on screen.
        if (viewModel.isCouponPending) {
            if (!viewModel.isScanning) {
                barcodeReader.canScan = true
                Log.v("msg", "scan: Start  / onresume")
            } else {
                if (binding.scanResultLayout.visibility == View.VISIBLE) {
                    barcodeReader.canScan = true
                    Log.v("msg", "scan: Start  / onresume")
                }
            }
        }
    }

    /**
     * Skip ends onboarding if the camera is running and otherwise hides the hint and logs the tap.
     * Continue acts only during onboarding. The check button ignores taps within 1000 ms of the
     * last one.
     */
    private fun setupClickListeners() {
        binding.skipButton.setOnClickListener {
            with(viewModel) {
                if (isScanning && isCouponPending) {
                    saveOnboardingShown()
                } else {
                    onSkip()
                }
            }
        }

        binding.continueButton.setOnClickListener {
            with(viewModel) {
                if (isScanning) {
                    isScanning = false
                    checkCameraPermission()
                }

            }
        }

        binding.checkButton.setOnClickListener(object : ThrottledClickListener(1000) {
            override fun onThrottledClick() {
                with(viewModel) {
                    lastClickTime = System.currentTimeMillis()
                    // Both calls fall back to an empty DiscountModel when nothing is selected; the
                    // view model itself is passed as the last argument of activateCoupon.
                    updateCouponState(selectedDiscount.value ?: DiscountModel(), null, true)
                    couponManager.activateCoupon(
                        selectedDiscount.value ?: DiscountModel(),
                        null,
                        false,
                        false,
                        this
                    )
                }
            }
        })

    }

    /**
     * Moves the panel by translationY between dragLimit and 0. For example, a touch at raw 1000
     * with translation 0 gives limit -650, and moving to raw 300 makes newTranslationY -700, so
     * the tracked position is pinned to -650, the start is rebased to 300, a tick is felt and the
     * panel rests at -650.
     */
    private fun setupDragListener(layout: FrameLayout?) {

        binding.dragHandle.setOnTouchListener { view, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragStartY = event.rawY
                    dragCurrentY = layout?.translationY ?: 0f
                    dragLimit = dragCurrentY - 650
                }

                MotionEvent.ACTION_MOVE -> {
                    val rawY = event.rawY
                    val newTranslationY = (rawY - dragStartY) + dragCurrentY

                    // Whichever side of the limit the tracked position is on, crossing it pins the
                    // position to the limit and rebases the start, so a drag past the edge never
                    // builds up hidden travel.
                    if (dragCurrentY > dragLimit) {
                        if (newTranslationY < dragLimit) {
                            dragStartY = rawY
                            dragCurrentY = dragLimit
                            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        }
                    } else {
                        if (newTranslationY > dragLimit) {
                            dragStartY = rawY
                            dragCurrentY = dragLimit
                            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        }
                    }
                    dragCurrentY += rawY - dragStartY
                    val constrainedTranslationY = dragCurrentY.coerceAtLeast(dragLimit)
                    val constrainedTranslationY2 = constrainedTranslationY.coerceAtMost(0f)
                    layout?.translationY = constrainedTranslationY2
                    dragStartY = rawY
                }
            }
            // Returning true claims ACTION_DOWN, which is required for the handle to keep getting
            // the MOVE events.
            true
        }
    }

    /**
     * Only skip and continue are detached; the check button keeps its listener either way.
     */
    private fun toggleClickListeners(isEnabled: Boolean) {
        if (!isEnabled) {
            binding.skipButton.setOnClickListener(null)
            binding.continueButton.setOnClickListener(null)
        } else setupClickListeners()
    }

    /**
     * When the permission is already held, the camera starts and isCouponPending is set, which is
     * the flag that onResume and the isLoaderVisible observer test.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            )
            == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                (activity as AppCompatActivity), arrayOf(
                    Manifest.permission.CAMERA, Manifest.permission.CAMERA
                ), 1
            )
        } else {
            viewModel.isCouponPending = true
            barcodeReader.startCamera()
        }
    }

    /**
     * The request goes through the activity with request code 3, so the answer arrives in the
     * activity's onRequestPermissionsResult rather than in this fragment.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            (activity as AppCompatActivity),
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            ),
            3
        )
    }

    private fun showConfirmDialog() {
        DialogFactory.create(requireContext(), {

        }).show()
    }

    /**
     * Stops and hides the progress and scan animation, then moves the given panel to resetY.
     */
    private fun hideScanAnimation(layout: FrameLayout?) {
        binding.progressLayout.visibility = View.GONE
        binding.scanAnimation.cancelAnimation()
        binding.scanAnimation.visibility = View.GONE
        resetLayoutY(layout, resetY)
    }

    /**
     * Storing false makes the next view creation start with isScanning false, and the in-memory
     * flag and reader are updated at once so scanning resumes without waiting for that.
     */
    private fun saveOnboardingShown() {
        with(
            requireContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
        ) {
            putBoolean("onboardingShowOnboardingChecker", false).apply()
            viewModel.isScanning = false
            barcodeReader.canScan = true
        }
    }

    /**
     * Hides the hint and skip areas and logs one user_interaction event carrying four string
     * parameters.
     */
    private fun onSkip() {
        binding.hintLayout.visibility = View.GONE
        binding.omitLayout.visibility = View.GONE
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle()
        bundle.putString("interaction", "Clic")
        bundle.putString("section", "chequeador")
        bundle.putString("element", "Omitir")
        bundle.putString("origin", "app")
        analytics.logEvent("user_interaction", bundle)
    }

    /**
     * Both moves use translationYBy, so the return by the same distance restores the start only if
     * nothing else moved the panel in the meantime; the 3000 ms wait runs in lifecycleScope and is
     * cancelled if the fragment is destroyed.
     */
    private fun animateLayout(layout: FrameLayout?, duration: Long, distance: Float) {
        layout?.animate()
            ?.translationYBy(-distance)
            ?.setDuration(duration)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.withEndAction {
                // Move the panel back after a short pause
                lifecycleScope.launch {
                    delay(3000)
                    layout?.animate()?.translationYBy(distance)?.setDuration(duration)?.start()
                }
            }?.start()
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Accept only closes it, while
     * cancel also leaves this screen.
     */
    private fun showFarAwayDialog() {
        val view = LayoutInflater.from(
            requireContext()
        ).inflate(R.layout.dialog_check_price_far_away, null)
        val dialogBinding = DialogCheckPriceFarAwayBinding.bind(view)
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
        builder.setMessage("")
        val dialog = builder.show()
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        with(dialogBinding) {
            acceptButton.setOnClickListener {
                dialog.dismiss()
            }
            cancelButton.setOnClickListener {
                dialog.dismiss()
                findNavController().navigateUp()
            }
        }
    }

    /**
     * Index 0 sends the user to settings for the camera and index 1 for location, each marking its
     * pending flag so onResume retries it. Any other index only closes the dialog, and the close
     * button also navigates up.
     */
    fun showPermissionDialog(description: String, index: Int) {
        val view = LayoutInflater.from(
            requireContext()
        ).inflate(R.layout.dialog_check_price_permissions, null)
        val dialogBinding = DialogCheckPricePermissionsBinding.bind(view)
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
        builder.setMessage("")
        val dialog = builder.show()
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogBinding.messageText.text = description
        dialogBinding.primaryButton.setOnClickListener {
            dialog.dismiss()
            if (index == 0) {
                pendingCameraPermission = true
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                            "package", requireActivity().packageName, null
                        )
                    )
                )
            } else if (index == 1) {
                pendingLocationPermission = true
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                            "package", requireActivity().packageName, null
                        )
                    )
                )
            }

        }
        dialogBinding.secondaryButton.setOnClickListener {
            dialog.dismiss()
        }
        dialogBinding.closeButton.setOnClickListener {
            dialog.dismiss()
            findNavController().navigateUp()
        }
    }

    /**
     * Cancelling first stops a running translation animation from moving the panel again after it
     * is placed; this sets the absolute y, not translationY.
     */
    private fun resetLayoutY(layout: FrameLayout?, resetY: Float) {
        layout?.animate()?.cancel()
        layout?.y = resetY
    }


    /**
     * Vibrates for 200 ms, only when the VIBRATE permission is granted. It uses VibrationEffect on
     * API 26 and above and the deprecated call below that.
     */
    fun Fragment.vibrate() {
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        200, VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                @Suppress("DEPRECATION") vibrator.vibrate(200)
            }
        }
    }
}
