/*
 * Exercises how the home routes on entry: push consent reporting, saved deep links, taps on posted
 * notifications, web links through the splash screen, the onboarding tour and the notifications
 * tab. openHome builds MainActivity in two stages and adds empty fragment destinations to the
 * lobby graph between create and start. Navigations to those ids then succeed and can be read from
 * the NavController. saveSession writes the tokens, the profile, the sale channel and, optionally,
 * a delivery method for the lobby to read on launch. The push and web-link tests first build the
 * intent the system would deliver and check which activity resolves it, then pass it to openHome.
 */
package com.syverio.appcompania

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.services.pushnotifications.CustomFirebaseMessagingService
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.initialaccess.activities.SplashActivity
import com.syverio.appcompania.views.lobby.views.LobbyOnboardingView
import com.syverio.appcompania.views.notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Address
import unnamed.AppTokens
import unnamed.SaleChannel
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile

/** L10, L11, L12, X7, A2, P15: push consent, deep links, pushes, web links, the tour, notifications. */
@RunWith(RobolectricTestRunner::class)
class LobbyRoutingJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read uses the preferences of the current application.
     */
    private val prefs get() = SharedPreferenceUtils.getPreferences(context)

    private fun saveSession(withAddress: Boolean) {
        SharedPreferenceUtils.saveAppTokens(AppTokens("iaccess-ana", "access-ana"), context)
        // The profile is stored as Gson JSON under the profile key, in the same commit as the
        // showOnboardingApp flag.
        prefs.edit().putString("profile", Gson().toJson(UserProfile(
            id = "u-100", firstName = "Ana", lastName = "Gómez", email = "ana@correo.co", phone = "3001234567",
            documentType = "C.C", documentNumber = "1020304050", isDataComplete = true, isVerified = true
        ))).putBoolean("showOnboardingApp", true).commit()
        // Opened before: the sale channel fetched then is kept, so the lobby loads in full.
        SharedPreferenceUtils.saveSaleChannel(SaleChannel("1", "Principal"), context)
        // With withAddress false, no delivery method is saved, which is what makes a deep link ask
        // for an address.
        if (withAddress) SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "1", false), context
        )
    }

    /**
     * Opens the home with [intent]; the screens a later part of the app brings ([later]) stand in
     * the lobby's graph as empty destinations, so the lobby's attempt to open them is seen.
     */
    private fun openHome(intent: Intent, vararg later: Int): MainActivity {
        // Both are called before the activity is built, so they are in effect for its first
        // requests.
        AppDriver.backend()
        AppDriver.online()
        // Copies the intent and retargets it at MainActivity, keeping its action, data and extras.
        // Only create runs before the graph is changed.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(intent).setClass(context, MainActivity::class.java)).create()
        val nav = nav(controller.get())
        val navigator = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        // Each id becomes a destination showing an empty Fragment.
        for (id in later) nav.graph.addDestination(FragmentNavigator.Destination(navigator).apply {
            this.id = id
            setClassName(Fragment::class.java.name)
        })
        // The rest of the lifecycle runs only after the destinations are added, then settle lets
        // startup work finish.
        controller.start().postCreate(null).resume().visible()
        AppDriver.settle(1000)
        return controller.get()
    }

    private fun nav(home: MainActivity): NavController =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /**
     * Counts only consent submissions. Tests compare counts taken before and after, so earlier
     * calls do not count.
     */
    private fun pushRequests() = AppDriver.backend().requests.filter { it.endpoint == "saveacceptancepush" }

    /**
     * Sets the enabled flag that the shadow NotificationManager reports for this app.
     */
    private fun setNotificationsEnabled(enabled: Boolean) =
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(enabled)

    @Test
    fun l10_acceptedPushIsSentAndStoredOnce() {
        val before = pushRequests().size
        AppDriver.launchSignedIn()
        // The stored choice under oldAcceptancePush appears once the consent has been sent.
        AppDriver.settle { prefs.getString("oldAcceptancePush", null) != null }
        val sent = pushRequests().drop(before)
        assertEquals(1, sent.size)
        val body = sent[0].json()
        assertEquals("iaccess-ana", sent[0].bearer)
        assertTrue(body.get("accepted").asBoolean)
        assertEquals(1020304050L, body.get("documentNumber").asLong)
        assertEquals(2, body.get("documentType").asInt)
        assertTrue(prefs.getString("oldAcceptancePush", "")!!.contains("\"accepted\":true"))

        // A second launch with the stored choice unchanged sends nothing, so the count stays one
        // above the starting count.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppDriver.settle(1000)
        assertEquals(before + 1, pushRequests().size)
    }

    @Test
    fun l10_refusingAfterAcceptingSendsTheNewChoice() {
        // Stores an earlier accepted choice and turns notifications off, so the launch sees a
        // changed choice.
        prefs.edit().putString("oldAcceptancePush", "{\"accepted\":true}").commit()
        setNotificationsEnabled(false)
        val before = pushRequests().size
        AppDriver.launchSignedIn()
        AppDriver.settle { prefs.getString("oldAcceptancePush", "")!!.contains("false") }
        val sent = pushRequests().drop(before)
        assertEquals(1, sent.size)
        assertFalse(sent[0].json().get("accepted").asBoolean)
        assertTrue(prefs.getString("oldAcceptancePush", "")!!.contains("\"accepted\":false"))
    }

    @Test
    fun l11_deepLinkOpensTheProductOnceTheLobbyLoaded() {
        saveSession(withAddress = true)
        // The deep link is saved as JSON under deepLinkData before the home opens.
        prefs.edit().putString("deepLinkData", Gson().toJson(mapOf("route" to "pdp", "plu" to "3004567"))).commit()
        val home = openHome(Intent(), R.id.action_navigation_home_to_myShoppingPdp)
        AppDriver.settle { nav(home).currentDestination?.id == R.id.myShoppingPDPFragment }
        assertEquals(R.id.myShoppingPDPFragment, nav(home).currentDestination?.id)
        assertEquals("3004567", nav(home).currentBackStackEntry?.arguments?.getString("itemId"))
        // The stored link is removed once acted on, so a later launch does not open it again.
        assertFalse(prefs.contains("deepLinkData"))
    }

    @Test
    fun l11_deepLinkWithoutDeliveryAddressAsksForOne() {
        // Without a saved address, the home shows the delivery methods bottom menu and stays on
        // the home destination.
        saveSession(withAddress = false)
        prefs.edit().putString("deepLinkData", Gson().toJson(mapOf("route" to "pdp", "plu" to "3004567"))).commit()
        val home = openHome(Intent(), R.id.action_navigation_home_to_myShoppingPdp)
        AppDriver.settle { home.supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu") != null }
        assertTrue(home.supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu") != null)
        assertEquals(R.id.navigation_home, nav(home).currentDestination?.id)
    }

    /** The notification CustomFirebaseMessagingService posts for [data]; its tap's intent. */
    private fun pushTap(data: Map<String, String>): Intent {
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        val service = Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get()
        // The gcm.n keys give the message a notification title and body on top of the route data.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(data + mapOf("gcm.n.e" to "1", "gcm.n.title" to "Aviso", "gcm.n.body" to "Toca para ver")).build())
        // The last posted notification is this message's. Its content intent is what a tap would
        // fire.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The tap's intent must resolve to MainActivity.
        assertEquals(MainActivity::class.java.name, context.packageManager.resolveActivity(tap, 0)?.activityInfo?.name)
        return tap
    }

    @Test
    fun x7_routePushOpensItsRouteInTheLobby() {
        saveSession(withAddress = true)
        val tap = pushTap(mapOf("type" to "pdp", "plu" to "3004567"))
        // A route push's tap carries the action route_notification, and openHome then follows its
        // route to the product page.
        assertEquals("route_notification", tap.action)
        val home = openHome(tap, R.id.action_navigation_home_to_myShoppingPdp)
        AppDriver.settle { nav(home).currentDestination?.id == R.id.myShoppingPDPFragment }
        assertEquals("3004567", nav(home).currentBackStackEntry?.arguments?.getString("itemId"))
    }

    @Test
    fun x7_turnPushOpensTheTurnFlow() {
        saveSession(withAddress = true)
        // The click_action key becomes the tap's action, cash_drawer, which opens the turn flow
        // with no pending appointment.
        val tap = pushTap(mapOf("gcm.n.click_action" to "cash_drawer", "slot_display_name" to "A-12", "branch_name" to "Envigado"))
        assertEquals("cash_drawer", tap.action)
        val home = openHome(tap, R.id.turn_navigation)
        assertEquals(R.id.turn_navigation, nav(home).currentDestination?.id)
        assertNull(home.pendingAppointment)
    }

    private fun openWebLink(url: String): MainActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The link must resolve to SplashActivity. The splash is run, and the activity it starts
        // is then opened through openHome.
        assertEquals(SplashActivity::class.java.name, context.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        AppDriver.backend()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        AppDriver.settle { shadowOf(splash).peekNextStartedActivity() != null }
        return openHome(shadowOf(splash).nextStartedActivity, R.id.action_navigation_home_to_myShoppingPdp)
    }

    @Test
    fun a2_productLinkOpensTheProduct() {
        saveSession(withAddress = true)
        // The item id 3004567 is taken from the number before the trailing /p.
        val home = openWebLink("https://www.store.example/arroz-diana-500-g-3004567/p")
        AppDriver.settle { nav(home).currentDestination?.id == R.id.myShoppingPDPFragment }
        assertEquals(R.id.myShoppingPDPFragment, nav(home).currentDestination?.id)
        assertEquals("3004567", nav(home).currentBackStackEntry?.arguments?.getString("itemId"))
    }

    @Test
    fun a2_mapLinkOpensTheCategoryList() {
        saveSession(withAddress = true)
        // With map=c,c the first path segment becomes department and the second
        // departmentCategory.
        val home = openWebLink("https://www.store.example/mercado/despensa?map=c,c")
        AppDriver.settle { nav(home).currentDestination?.id == R.id.myShoppingPLPFragment2 }
        val args = nav(home).currentBackStackEntry?.arguments
        assertEquals(R.id.myShoppingPLPFragment2, nav(home).currentDestination?.id)
        assertEquals("mercado", args?.getString("department"))
        assertEquals("despensa", args?.getString("departmentCategory"))
    }

    private fun onboarding(home: MainActivity) = home.findViewById<LobbyOnboardingView>(R.id.lobby_onboarding_view)

    @Test
    fun l12_onboardingTourWalksToTheEnd() {
        val home = AppDriver.launchSignedIn() as MainActivity
        AppDriver.settle { onboarding(home).visibility == View.VISIBLE }
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.lobby_onboarding_welcome_title)))
        // Next is tapped once per step, and the titles must come in the order 1, 2, 3, 4, 6, 5, so
        // title 6 shows before title 5.
        val titles = listOf(1, 2, 3, 4, 6, 5).map { step ->
            AppDriver.click(home, R.id.button_next)
            onboarding(home).binding.textViewTitle.text.toString()
        }
        assertEquals(listOf(
            R.string.lobby_text_onboarding_title_1, R.string.lobby_text_onboarding_title_2, R.string.lobby_text_onboarding_title_3,
            R.string.lobby_text_onboarding_title_4, R.string.lobby_text_onboarding_title_6, R.string.lobby_text_onboarding_title_5
        ).map { home.getString(it) }, titles)
        // One more next after the last step hides the tour, and showOnboardingApp reads true.
        AppDriver.click(home, R.id.button_next)
        assertEquals(View.GONE, onboarding(home).visibility)
        assertTrue(prefs.getBoolean("showOnboardingApp", false))
    }

    @Test
    fun l12_skippedTourIsNotShownAgain() {
        val home = AppDriver.launchSignedIn() as MainActivity
        AppDriver.settle { onboarding(home).visibility == View.VISIBLE }
        AppDriver.click(home, R.id.button_skip)
        assertEquals(View.GONE, onboarding(home).visibility)
        // A new home launch, after a skip, keeps the tour hidden.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppDriver.settle(1500)
        assertEquals(View.GONE, onboarding(again).visibility)
    }

    @Test
    fun p15_notificationsTabShowsMyNotifications() {
        val home = AppDriver.launchSignedIn() as MainActivity
        AppDriver.click(home, R.id.navigation_notifications)
        assertEquals(R.id.navigation_notifications, nav(home).currentDestination?.id)
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        // The host's primary navigation fragment is the screen on display, here
        // NotificationsFragment.
        assertTrue(host.childFragmentManager.primaryNavigationFragment is NotificationsFragment)
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.notifications_empty)))
    }

    @Test
    fun p15_notificationsTabTellsWhenNotificationsAreOff() {
        // With notifications turned off, the tab shows the disabled text instead of the empty one.
        setNotificationsEnabled(false)
        val home = AppDriver.launchSignedIn() as MainActivity
        AppDriver.click(home, R.id.navigation_notifications)
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.notifications_disabled)))
    }
}
