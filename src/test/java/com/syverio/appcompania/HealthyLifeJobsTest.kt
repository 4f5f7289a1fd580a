/*
 * Robolectric tests that drive the signed-in lobby into the healthy-life feature and check where
 * its start lands, what the personal-data form stores, and what the results and food-group detail
 * screens show. Before each test, reset() resets the stub's healthy-life state and empties the
 * backend's request log. openHealthyLife then launches the home, writes the onboarding mark and an
 * optional profile, taps "Servicios" and then "Vida saludable", and waits until the lobby's
 * navigation controller reaches the expected destination. The assertions read the navigation
 * state, the logged requests filtered by endpoint, the stub's stored clients and the texts on
 * screen.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.gson.Gson
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.runners.MethodSorters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.HealthyLifeState
import unnamed.Address
import unnamed.AssociationResult
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile

/** H1–H5: healthy life, from the lobby's store service "Vida saludable". */
// The onboarding mark is seen once per run of the class (a later test's start reads it as set),
// so the H1 test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class HealthyLifeJobsTest {

    /**
     * A getter, so each use reads the application current at that moment rather than one captured
     * when the test instance was built.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        AppDriver.backend()
        HealthyLifeState.reset()
        // The log is cleared under its own lock, the same one requests() takes, so each test's
        // request counts start at zero.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
    }

    /**
     * The casts throw if the activity is not a FragmentActivity or the lobby host fragment is
     * missing, which fails the test at that point.
     */
    private fun nav(home: Activity): NavController =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /**
     * Returns the fragment the host's child manager marks as primary, or null when there is none.
     */
    private fun shown(home: Activity): Fragment? =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Filters a copy while holding the lock, so callers can iterate the result after the lock is
     * released.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    private fun tapIn(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        // indexOfFirst gives -1 when no row has the wanted name, so a missing entry fails here
        // rather than as a click on a wrong row.
        assertTrue(position >= 0)
        list.scrollToPosition(position)
        // Waits up to 1000 for the scrolled-to row to be bound; the !! below throws if it never
        // was.
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Ana (signed in) taps Servicios > "Vida saludable" in the lobby; the start leads to [destination]. */
    private fun openHealthyLife(destination: Int, onboarded: Boolean = true, profile: UserProfile? = null): Activity {
        val home = AppDriver.launchSignedIn()
        // Through the home's application, the one the screens read (the test's may be an earlier one's).
        home.application.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("showOnboardingHealthyLife", onboarded).commit()
        // The profile is saved as JSON under "profile" only when one is passed.
        profile?.let { SharedPreferenceUtils.getPreferences(context).edit().putString("profile", Gson().toJson(it)).commit() }
        val lobby = AppDriver.lobby(home)
        // The service bar must have items before the lookup below, or "Servicios" would not be
        // found.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapIn(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapIn(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Vida saludable" })
        // Waits up to 20000 for the destination, then 300 more so the reached screen can finish
        // drawing.
        AppDriver.settle(20000) { nav(home).currentDestination?.id == destination }
        AppDriver.settle(300)
        // On failure, the message lists the back stack's labels and the number of "clientexist"
        // requests, showing both the path taken and whether the client check ran.
        assertEquals("${nav(home).currentBackStack.value.map { it.destination.label ?: it.destination.displayName }} ${requests("clientexist").size}",
            destination, nav(home).currentDestination?.id)
        return home
    }

    /** Picks [text] in a dropdown field as a tap on its open list does. */
    private fun pick(home: Activity, id: Int, text: String) {
        // Passing false as the filter flag sets the value without filtering or opening the
        // dropdown's list.
        home.findViewById<MaterialAutoCompleteTextView>(id).setText(text, false)
        AppDriver.settle(200)
    }

    /**
     * With year "1990", the values picked here are saved as birthDate "1990-04-12" and gender
     * "FEMALE", as h2 checks.
     */
    private fun fillBirthDateAndGender(home: Activity, year: String) {
        pick(home, R.id.yearDropdown, year)
        pick(home, R.id.monthDropdown, "04")
        pick(home, R.id.dayDropdown, "12")
        pick(home, R.id.genderDropdown, "Femenino")
    }

    @Test
    fun h1_firstTimeTheWelcomeThenThePersonalData() {
        // With no stored clients and the onboarding mark false, the start is expected to show the
        // welcome screen.
        HealthyLifeState.clients.clear()
        val home = openHealthyLife(R.id.healthyLifeWelcomeFragment, onboarded = false)
        // The client-existence check was requested during the start.
        assertTrue(requests("clientexist").isNotEmpty())
        // The onboarding is seen once: the next start skips it.
        assertTrue(home.application.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("showOnboardingHealthyLife", false))
        home.findViewById<View>(R.id.continueButton).performClick()
        AppDriver.settle(500)
        assertEquals(R.id.healthyLifePersonalInfoFragment, nav(home).currentDestination?.id)
    }

    @Test
    fun h2_personalDataSavedThenTheAnalysis() {
        HealthyLifeState.clients.clear()
        // The clients are cleared but the mark stays true by default, so the start lands on the
        // personal-data form instead of the welcome.
        val home = openHealthyLife(R.id.healthyLifePersonalInfoFragment)
        val next = home.findViewById<View>(R.id.nextButton)
        // Next stays disabled until every dropdown has a value.
        assertFalse(next.isEnabled)
        fillBirthDateAndGender(home, "1990")
        assertTrue(next.isEnabled)
        next.performClick()
        AppDriver.settle(20000) { nav(home).currentDestination?.id == R.id.healthyLifeResultsFragment }
        assertEquals(R.id.healthyLifeResultsFragment, nav(home).currentDestination?.id)
        // The !! fails the test if the form's submission stored no client under these keys.
        val client = HealthyLifeState.client("2", "1020304050")!!
        assertEquals("1990-04-12", client.get("birthDate").asString)
        assertEquals("FEMALE", client.get("gender").asString)
    }

    @Test
    fun h2_anUnderageBirthDateIsNotSaved() {
        HealthyLifeState.clients.clear()
        val home = openHealthyLife(R.id.healthyLifePersonalInfoFragment)
        // If the current year is Y, the year picked is Y−18.
        fillBirthDateAndGender(home, (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 18).toString())
        // Born on 31 December eighteen years ago: seventeen until that day.
        pick(home, R.id.monthDropdown, "12")
        pick(home, R.id.dayDropdown, "31")
        home.findViewById<View>(R.id.nextButton).performClick()
        AppDriver.settle(500)
        assertEquals(R.id.healthyLifePersonalInfoFragment, nav(home).currentDestination?.id)
        // A birth date under the age limit sends no "clients" request and keeps the form open with
        // an error on the year field.
        assertTrue(requests("clients").isEmpty())
        assertNotNull(home.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.yearLayout).error)
    }

    @Test
    fun h4_analysisOfMyPurchasesThenGoShopping() {
        // A delivery method with an address, delivery marked as not shown, session tokens and the
        // order form of user u-100 are all saved before the start.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        SharedPreferenceUtils.setDeliveryShown(context, false)
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        // The clients are not cleared here, so the start goes straight to the results.
        val home = openHealthyLife(R.id.healthyLifeResultsFragment)
        AppDriver.settle(20000) { AppDriver.texts(home).contains("Leche y derivados") }
        val texts = AppDriver.texts(home)
        // The full text list is the failure message, so a mismatch shows what was on screen.
        assertTrue(texts.toString(), texts.contains("4% de tus compras (recomendado 12%)"))
        assertTrue(texts.contains("Por debajo de lo recomendado"))
        assertTrue(texts.contains("Por encima de lo recomendado"))
        assertEquals("Compartir mis resultados", home.findViewById<TextView>(R.id.secondaryButton).text.toString())
        AppDriver.screenshot(home, java.io.File("target/healthy-results.png"))
        // The primary button on the results screen leads to the shopping home.
        home.findViewById<View>(R.id.primaryButton).performClick()
        AppDriver.settle(1000)
        assertEquals(R.id.myShoppingHomeFragment2, nav(home).currentDestination?.id)
    }

    @Test
    fun h5_foodGroupDetailAndSuggestions() {
        // Nothing is saved beforehand here; the reset state alone brings the start to the results.
        val home = openHealthyLife(R.id.healthyLifeResultsFragment)
        AppDriver.settle(20000) { AppDriver.texts(home).contains("Leche y derivados") }
        // The third card: milk, below the recommended share.
        home.findViewById<View>(R.id.thirdSection).performClick()
        AppDriver.settle(20000) { AppDriver.texts(home).contains("Yogur natural") }
        assertEquals(R.id.healthyLifeFoodDetailFragment, nav(home).currentDestination?.id)
        // single() requires exactly one "lacteos" request, and its path names the
        // below-recommended group that was tapped.
        assertTrue(requests("lacteos").single().path.endsWith("/getsuggestionfoodgroup/nocumple/lacteos"))
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Agrega leche o yogur a tu mercado."))
        assertTrue(texts.contains("Leche deslactosada"))
        AppDriver.screenshot(home, java.io.File("target/healthy-food-detail.png"))
    }
}
