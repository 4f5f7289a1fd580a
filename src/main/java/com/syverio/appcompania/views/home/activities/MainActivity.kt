package com.syverio.appcompania.views.home.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.turn.AppointmentModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.findus.FindUsFragment
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import unnamed.ActivityMainBinding
import unnamed.BaseBindingActivity
import unnamed.LobbyAppbarListener
import unnamed.LobbyMainScrollListener
import unnamed.LobbyServiceBarDetailListener
import unnamed.NotificationHelper

/**
 * The home: the lobby's navigation host with the bottom navigation, the state the hosted screens
 * share, and the entry of push notifications (generic_notification, cash_drawer,
 * route_notification), which it hands to the lobby.
 */
@AndroidEntryPoint(BaseBindingActivity::class)
class MainActivity : Hilt_MainActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    val homeActivityViewModel: HomeActivityViewModel by viewModels()

    var currentFragmentName: String? = null
    var currentTitle: String = ""
    var cartExitPending = false
    var hideBuyBar = false
    var pendingAppointment: AppointmentModel? = null
    var reloadOrderForm = false
    var deliveryNavigation: String = ""
    var appointmentChecked = false

    /** A dialog kept until the lobby shows again. */
    private var pendingDialog: AlertDialog? = null
    val hasPendingDialog: Boolean get() = pendingDialog != null

    /** What runs once the login opened from a screen of the home ends with a session. */
    private var onLoggedIn: (() -> Unit)? = null
    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        binding.navView.setupWithNavController(host.navController)
        // currentFragmentName is the screen shown before the current one (analytics' previous screen).
        var shownScreen = ""
        host.navController.addOnDestinationChangedListener { _, destination, _ ->
            currentFragmentName = shownScreen
            shownScreen = destination.label?.toString() ?: destination.displayName
        }
        homeActivityViewModel.bottomNavigationVisible.observe(this) { visible ->
            binding.navView.visibility = if (visible) View.VISIBLE else View.GONE
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.loginContainer.visibility == View.VISIBLE) closeLogin()
                else if (!host.navController.popBackStack()) finish()
            }
        })
        handleNotification(intent)
        // A turn push reaches the turn screens open now as the local TURN_BROADCAST.
        NotificationHelper.turnUpdates.observe(this) { bundle ->
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TURN_BROADCAST").putExtras(bundle))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotification(intent)
    }

    /**
     * A tapped push: a turn notification (cash_drawer) leaves its appointment for the lobby, which
     * opens the turn; a routed one (route_notification) leaves its data as the deep link the lobby
     * follows, its "type" being the route.
     */
    private fun handleNotification(intent: Intent?) {
        val extras = intent?.extras ?: return
        when (intent.action) {
            "cash_drawer" -> pendingAppointment = AppointmentModel(
                slot = extras.getString("slot_display_name") ?: "",
                slotId = extras.getString("slot_idx") ?: "",
                branchId = extras.getString("custom_branch_id") ?: "",
                status = extras.getString("status") ?: "",
                date = extras.getString("date") ?: "",
                lineId = extras.getString("line_id") ?: "",
                branchName = extras.getString("branch_name") ?: "",
                hour = extras.getString("hour") ?: ""
            )
            "route_notification" -> {
                val params = HashMap<String, String>()
                for (key in extras.keySet()) extras.getString(key)?.let { params[key] = it }
                params["type"]?.let { params["route"] = it }
                getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                    .putString("deepLinkData", Gson().toJson(params)).apply()
            }
        }
    }

    fun getViewBinding(): ViewBinding = binding

    /** The shipping-rate panel (binding.shipRateLayout). */
    val shipRateLayout: unnamed.ShipRateLayout get() = binding.shipRateLayout

    fun showPendingDialog() {
        pendingDialog?.show()
        pendingDialog = null
    }

    /** The access screens, for a visitor who must sign in; a session reopens the home. */
    fun showLogin(onLogged: () -> Unit) {
        onLoggedIn = onLogged
        startActivity(Intent(this, AuthenticationActivity::class.java))
    }

    /** The alternative login over the home; once it opens a session, [onLogged] runs. */
    fun showAlternativeLogin(onLogged: () -> Unit) {
        onLoggedIn = onLogged
        alternativeLoginHost = WeakReference(this)
        binding.loginContainer.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.login_container, NavHostFragment.create(R.navigation.alternative_login_navigation), LOGIN_TAG)
            .commitNow()
    }

    /** The alternative login ended with a session: it closes and the waiting action runs. */
    fun onLoginCompleted() {
        closeLogin()
        onLoggedIn?.invoke()
        onLoggedIn = null
    }

    private fun closeLogin() {
        supportFragmentManager.findFragmentByTag(LOGIN_TAG)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        binding.loginContainer.visibility = View.GONE
        if (alternativeLoginHost?.get() === this) alternativeLoginHost = null
    }

    fun showMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
    }

    /** An alert of a screen (new stickers), shown as a message. */
    fun displayALert(message: String) {
        showMessage(message)
    }

    fun showSuccessMessage(message: String) {
        showSnackbar(this, message)
    }

    fun setTitleAndCombos(title: String, combos: ArrayList<String>) {
        currentTitle = title
        supportActionBar?.title = title
        supportActionBar?.subtitle = combos.joinToString(", ")
    }

    /** Opens the lobby's delivery-method sheet at [navigation] (it reads deliveryNavigation). */
    fun openDeliveryMethods(navigation: String) {
        deliveryNavigation = navigation
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        host.navController.popBackStack(R.id.navigation_home, false)
    }

    /**
     * Find us asks for the location through the activity (request 3): the answer goes to it, as
     * the wallet's host hands it. Granted, the screen reads the position; refused for good, it
     * shows its permissions dialog; refused, the screen is left.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        val fragment = host.childFragmentManager.primaryNavigationFragment
        if (requestCode != 3 || fragment !is FindUsFragment || grantResults.isEmpty()) return
        when {
            grantResults[0] == PackageManager.PERMISSION_GRANTED -> fragment.requestLocation(false)
            !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ->
                fragment.showPermissionsDialog(getString(R.string.check_price_permissions_location_description))
            else -> host.navController.popBackStack()
        }
    }

    /** Asks before an action that changes the cart; it runs on "accept". */
    fun confirmAndRun(action: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(R.string.home_confirm_title)
            .setMessage(R.string.home_confirm_message)
            .setPositiveButton(R.string.general_accept) { _, _ -> action() }
            .setNegativeButton(R.string.home_cancel, null)
            .show()
    }

    /** The order form changed: the lobby reloads it when it shows again. */
    fun notifyHome() {
        reloadOrderForm = true
    }

    fun showLoadingDialog() {
        setLoading(true)
    }

    fun dismissDialog() {
        setLoading(false)
    }

    /** The home shows no in-app video: nothing to set up or close. */
    fun setupVideoInApp() {}

    fun closeVideoInApp() {}

    fun onOnboardingClosed() {
        homeActivityViewModel.setBottomNavigationVisible(true)
    }

    /**
     * The first-time tour over the loaded lobby (until it is skipped or walked to the end, which
     * stores showOnboardingApp): search, halls, bottom navigation, service bar, service details
     * and promotions.
     */
    fun showLobbyOnboarding(lobby: LobbyFragment) {
        val shown = getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("showOnboardingApp", false)
        val onboarding = binding.lobbyOnboardingView
        if (shown || onboarding.visibility == View.VISIBLE) return
        val lobbyBinding = lobby.fragmentLobbyBinding
        val host = LobbyTourHost(lobby)
        onboarding.lobbyAppbarListener = host
        onboarding.lobbyMainScrollListener = host
        onboarding.lobbyServiceBarDetailListener = host
        onboarding.binding.textViewTitle.setText(R.string.lobby_onboarding_welcome_title)
        onboarding.binding.textViewDescription.setText(R.string.lobby_onboarding_welcome_description)
        onboarding.setupOnboardingClickListener(
            listOf(
                lobbyBinding.widgetHeader.cardViewSearch,
                lobbyBinding.constraintLayoutHallsContainer,
                binding.navView,
                lobbyBinding.recyclerViewServicebar,
                lobbyBinding.constraintLayoutDetailsService,
                lobbyBinding.constraintlayoutMyPromotions
            )
        )
        onboarding.visibility = View.VISIBLE
    }

    /** The lobby as the tour sees it: its header stands for the appbar, which does not collapse. */
    private class LobbyTourHost(val lobby: LobbyFragment) :
        LobbyAppbarListener, LobbyMainScrollListener, LobbyServiceBarDetailListener {
        override fun collapseAppbar() {}
        override fun expandAppbar() {}
        override fun getAppbarHeight(): Int = lobby.getHeaderHeight()
        override fun scrollToTop() = lobby.scrollToTop()
        override fun scrollToPosition(y: Int) = lobby.scrollLobbyTo(y)
        override fun scrollByOffset(dy: Int) = lobby.scrollLobbyBy(dy)
        override fun getDetailHeight(): Int = lobby.fragmentLobbyBinding.constraintLayoutDetailsService.height
        override fun onOnboardingFinished() = lobby.scrollToTop()
    }

    companion object {
        private const val LOGIN_TAG = "alternative_login"

        /** The home showing the alternative login, while it shows (a login ended from a view model closes it there). */
        var alternativeLoginHost: WeakReference<MainActivity>? = null
            private set

        fun showSnackbar(activity: MainActivity, message: String) {
            Snackbar.make(activity.binding.root, message, Snackbar.LENGTH_SHORT).show()
        }
    }
}
