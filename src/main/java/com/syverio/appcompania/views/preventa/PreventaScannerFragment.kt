/*
 * Scans pre-sale products once a pickup point is known. The fragment checks camera and location
 * permissions, passes the device's last known position (or null) to the view model, and starts the
 * camera only when a pickup point is found. Each code read turns scanning off and starts a barcode
 * search. The first answer then either navigates to the product page or shows a message and turns
 * scanning back on. The searching flag ties each answer to the code just read.
 */
package com.syverio.appcompania.views.preventa

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.utilities.barcodedetection.BarcodeFragmentImplementation
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.viewmodels.preventa.PreventaViewModel
import java.util.concurrent.Executors
import unnamed.AppTokensHelper
import unnamed.BaseFragment
import unnamed.ScanType

/**
 * The pre-sale's scanner: the pickup point whose radius holds the device's last known position
 * (PreventaViewModel.findNearestPickUpPoint), then the camera reads a product's barcode
 * (searchByBarcode); a pre-sale product opens its page, anything else is said here and the camera
 * reads again.
 */
class PreventaScannerFragment : BaseFragment(R.layout.fragment_preventa_scanner) {

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    private val viewModel: PreventaViewModel by viewModels()
    private val barcodeReader = BarcodeFragmentImplementation()

    /** A code read and not yet answered: only its answer opens the page or shows a message. */
    private var searching = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkIfViewIsShowing(viewLifecycleOwner.lifecycle, homeActivityViewModel)
        val message = view.findViewById<TextView>(R.id.textView_preventaMessage)
        viewModel.appTokens = AppTokensHelper.getAppTokens(requireContext(), 1)
        barcodeReader.setupBarcodeReader(
            requireContext(), viewLifecycleOwner.lifecycle, viewLifecycleOwner, viewLifecycleOwner.lifecycleScope,
            ScanType.CHECK_PRICE_BARCODE, view.findViewById(R.id.previewView), Executors.newSingleThreadExecutor()
        ) { code ->
            barcodeReader.canScan = false
            // Set before the search starts so the observers below accept its answer; scanning was
            // switched off just above and stays off until that answer turns it back on.
            searching = true
            message.text = ""
            viewModel.isFirstAttempt = true
            viewModel.searchByBarcode(code, false)
        }
        view.findViewById<View>(R.id.button_preventaClose).setOnClickListener { findNavController().navigateUp() }

        viewModel.loading.observe(viewLifecycleOwner) { view.findViewById<View>(R.id.progress_preventa).isVisible = it }
        viewModel.selectedPickUpPoint.observe(viewLifecycleOwner) { point ->
            view.findViewById<TextView>(R.id.textView_preventaPickUpPoint).text = getString(R.string.preventa_pick_up_point, point.pickupName)
        }
        // This is the only place the camera starts: with no pickup point found it never starts,
        // and the message says why.
        viewModel.pickUpPointFound.observe(viewLifecycleOwner) { found ->
            if (found) barcodeReader.startCamera() else message.setText(R.string.preventa_no_pick_up_point)
        }
        // LiveData hands its last value to a new observer, for example when this view is recreated
        // after coming back from the product page; without the searching check, that stale true
        // would navigate again.
        viewModel.presaleProductFound.observe(viewLifecycleOwner) { found ->
            if (!searching) return@observe
            searching = false
            if (found) {
                findNavController().navigate(R.id.action_preventaScannerFragment_to_preventaPdpFragment)
            } else {
                message.setText(R.string.preventa_product_not_in_presale)
                barcodeReader.canScan = true
            }
        }
        // Only a true value counts as an answer. Whichever of this observer and the pre-sale
        // observer runs first clears searching, so the other one ignores the same search.
        viewModel.productNotFound.observe(viewLifecycleOwner) { notFound ->
            if (!searching || !notFound) return@observe
            searching = false
            message.setText(R.string.preventa_product_not_found)
            barcodeReader.canScan = true
        }
        locate()
    }

    /** The device's last known position (with location and camera allowed) gives the pickup point. */
    private fun locate() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        // If either permission is missing, the request is made and this returns. The result comes
        // back through onRequestPermissionsResult, which calls locate again when all permissions
        // are granted.
        if (permissions.any { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }) {
            view?.findViewById<TextView>(R.id.textView_preventaMessage)?.setText(R.string.preventa_permissions)
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_PERMISSIONS)
            return
        }
        val manager = requireContext().getSystemService(LocationManager::class.java)
        // GPS is tried before the network provider. A provider that throws or has no fix gives
        // null, and null from both is passed on as no location.
        val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstNotNullOfOrNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
        viewModel.findNearestPickUpPoint(location)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_PERMISSIONS) return
        // An empty result, as when the request is cancelled, counts as a denial: the view model is
        // then asked with a null location.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) locate()
        else viewModel.findNearestPickUpPoint(null)
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 7
    }
}
