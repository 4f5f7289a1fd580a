/*
 * Asks for location permission and shows the stores held by FindUsViewModel as markers on a map,
 * opening a not-found dialog when the list is empty. onCreateView sets up the view model with
 * stored tokens, reads the navigation flag, requests permissions and observes the view model's
 * LiveData, and the dependencies stream drives showDependencies. Dialog buttons and location
 * results are handled by separate listener classes that receive this fragment and a numeric code.
 * onResume re-requests permissions once whenever shouldRefresh is true.
 */
package com.syverio.appcompania.views.findus

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import unnamed.BaseFragment
import unnamed.CartObserver
import unnamed.Dependency
import unnamed.DialogCheckPriceFarAwayBinding
import unnamed.DialogCheckPricePermissionsBinding
import unnamed.DialogDismissClickListener
import unnamed.DialogRetryClickListener
import unnamed.DialogSettingsClickListener
import unnamed.ErrorObserver
import unnamed.FindUsFragmentArgs
import unnamed.FindUsLocationCallback
import unnamed.FindUsViewModel
import unnamed.FragmentFindUsBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LocationSuccessListener
import unnamed.NoOpClickListener
import unnamed.PermissionHelper
import unnamed.QuantitySetterCallback
import unnamed.SharedPreferenceUtils
import unnamed.observeLifecycle

class FindUsFragment : BaseFragment() {

    companion object {
        /**
         * Used as the left and top bounds when a drawable is rasterized.
         */
        private const val DEFAULT_FLAG = 0
    }

    private lateinit var binding: FragmentFindUsBinding
    lateinit var viewModel: FindUsViewModel
    private val markerIconRes = R.drawable.ic_pin_marker
    private val selectedMarkerIconRes = R.drawable.ic_pin_selected_marker
    /**
     * True when the navigation arguments say so. In that case the host activity is expected to be
     * WalletActivity, and the home activity lifecycle is not observed.
     */
    private var fromNavArgs = false
    private var locationClient: FusedLocationProviderClient? = null
    /**
     * Checked and cleared in onResume, so each time it is set to true it leads to one new
     * permission request.
     */
    private var shouldRefresh: Boolean? = false
    private val locationCallback = FindUsLocationCallback(this)
    private var permissionHelper: PermissionHelper? = null
    /**
     * The marker currently drawn with the selected icon, null until the first tap.
     */
    private var selectedMarker: Marker? = null
    private val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * Rasterizes the drawable at its intrinsic size into an ARGB_8888 bitmap for a map marker, or
     * returns null when the resource yields no drawable. A new bitmap is made on each call: once
     * per marker added and twice per tap.
     */
    fun createMarkerIcon(iconRes: Int): BitmapDescriptor? {

        return requireContext().getDrawable(iconRes)?.let { drawable ->
            drawable.setBounds(
                DEFAULT_FLAG,
                DEFAULT_FLAG,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }

    }

    /**
     * Reads the last known location only when both fine and coarse permissions are granted, and
     * hands it with isMock to LocationSuccessListener. Without both grants it does nothing. The
     * client is recreated on every call.
     */
    fun requestLocation(isMock: Boolean) {
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationClient?.lastLocation?.addOnSuccessListener(
                LocationSuccessListener(
                    this,
                    isMock
                )
            )

        }

    }

    fun showNotFoundDialog() {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_check_price_far_away, null)
        val dialogBinding = DialogCheckPriceFarAwayBinding.bind(dialogView)
        val dialog = AlertDialog
            .Builder(requireContext())
            .setView(dialogView)
            .setMessage("").show()

        // The dialog cannot be cancelled by back or outside taps, so only its buttons close it.
        // The transparent window lets the inflated layout's own background show.
        dialog?.let { dialogInstance ->
            dialogInstance.setCancelable(false)
            dialogInstance.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialogBinding.txtMessage.text = requireActivity().getString(R.string.find_us_not_found)
        // Both buttons get the dialog and this fragment, so the listener classes handle dismissing
        // or retrying. The number is passed through unchanged.
        dialogBinding.btnContinue.setOnClickListener(DialogDismissClickListener(dialog, this, 1))
        dialogBinding.btnChangePosition.setOnClickListener(DialogRetryClickListener(dialog, this, 1))
    }

    /** The stores near the position, each a marker on the map (the tapped one selected); none near, the not-found dialog. */
    private fun showDependencies(dependencies: List<Dependency>) {
        if (dependencies.isEmpty()) return showNotFoundDialog()
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map ->
            map.setOnMarkerClickListener { marker ->
                selectedMarker?.setIcon(createMarkerIcon(markerIconRes))
                // The previous marker is reset before the tapped one is set, so tapping the
                // selected marker again leaves it selected. Returning false keeps the map's
                // default marker behavior, moving the camera and showing the title's info window.
                marker.setIcon(createMarkerIcon(selectedMarkerIconRes))
                selectedMarker = marker
                false
            }
            // Markers are added on each emission of the list, each with the unselected icon and
            // the store name as its title.
            dependencies.forEach { dependency ->
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(dependency.latitude, dependency.longitude))
                        .title(dependency.name)
                        .icon(createMarkerIcon(markerIconRes))
                )
            }
        }
    }

    fun showPermissionsDialog(description: String) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_check_price_permissions, null)
        val dialogBinding = DialogCheckPricePermissionsBinding.bind(dialogView)
        val dialog = AlertDialog
            .Builder(requireContext())
            .setView(dialogView)
            .setMessage("").show()

        dialog?.let { dialogInstance ->
            dialogInstance.setCancelable(false)
            dialogInstance.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialogBinding.txtMessage.text = description
        dialogBinding.btnContinue.setOnClickListener(DialogDismissClickListener(dialog, this, 0))
        dialogBinding.btnGrantPermissions.setOnClickListener(DialogRetryClickListener(dialog, this, 0))
        dialogBinding.btnAppSettings.setOnClickListener(DialogSettingsClickListener(dialog, this, 2))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, unlike homeActivityViewModel, which is shared with the
        // activity.
        viewModel = ViewModelProvider(this)[FindUsViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_find_us, container, false)
        binding.viewModel = viewModel
        // Tokens must already be stored: a null result throws here before any observer is
        // attached.
        val tokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        viewModel.iAccessToken = tokens!!.iaccessToken
        val tokens2 = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        viewModel.accessToken = tokens2!!.accessToken
        binding.btnCheckPrice.setOnClickListener(NoOpClickListener.instance)
        // Missing or unreadable navigation arguments count as not opened from navigation
        fromNavArgs = try {
            val args: FindUsFragmentArgs by navArgs()
            args.fromNavArgs
        } catch (e: Exception) {
            false
        }

        if (!fromNavArgs) {
            observeLifecycle(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)
        }
        requestLocationPermissions()
        viewModel.responseCode.observe(viewLifecycleOwner, ErrorObserver(this, 16))
        viewModel.status.observe(viewLifecycleOwner, QuantitySetterCallback(this, 18))
        // Observed with the view lifecycle as owner, so this observer ends with the fragment's view.
        viewModel.error.observe(viewLifecycleOwner, CartObserver(this, 25))
        viewModel.dependencies.observe(viewLifecycleOwner) { showDependencies(it) }
        // Lets the binding expressions on viewModel follow LiveData changes during the view's
        // life.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to WalletActivity throws if the flag is true in any other host.
        if (fromNavArgs) {
            (activity as WalletActivity).setLoadingVisible(false)
            binding.btnClose.setIconTintResource(R.color.color_black)
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefresh == true) {
            shouldRefresh = false
            requestLocationPermissions()
        }
    }

    fun requestLocationPermissions() {
       // Requested through the activity, so the result arrives in the activity's
       // onRequestPermissionsResult with request code 3, not in this fragment.
       ActivityCompat.requestPermissions(
            activity as AppCompatActivity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION),
            3
        )

    }

}
