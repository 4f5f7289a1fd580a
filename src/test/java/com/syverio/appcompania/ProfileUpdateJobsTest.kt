package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.HealthyLifeState
import unnamed.FamilyGroupFormDialog
import unnamed.UserProfile

/**
 * P2 (my personal data, which healthy life asks to complete) and H3 (the healthy-life family
 * group: add a member, see the members, delete one), from the lobby's "Vida saludable".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ProfileUpdateJobsTest {

    @Before
    fun reset() {
        AppDriver.backend()
        HealthyLifeState.reset()
        // The request log is locked here and in requests(), so clearing it and filtering it never
        // overlap with other code that holds the same lock.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
    }

    /**
     * Both casts throw if the activity is not a FragmentActivity or the lobby container does not
     * hold a NavHostFragment, so a wrong screen fails loudly.
     */
    private fun nav(home: Activity): NavController =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /**
     * filter builds a new list inside the lock, so requests logged after the call do not change
     * what the caller asserts on; endpoint must match exactly.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    private fun tapIn(list: RecyclerView, position: Int) {
        // Positions come from indexOfFirst, so a missing item gives -1 and fails here instead of
        // clicking some other row.
        assertTrue(position >= 0)
        // Scrolling first lets the RecyclerView bind the row; without a bound holder,
        // findViewHolderForAdapterPosition returns null and the click below would throw.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Ana (signed in) taps Servicios > "Vida saludable" in the lobby; the start leads to [destination]. */
    private fun openHealthyLife(destination: Int, onboarded: Boolean = true): Activity {
        val home = AppDriver.launchSignedIn()
        // The tests pair onboarded=true with the results screen and false with the welcome screen;
        // commit() writes synchronously, so the flag is stored before the taps below start the
        // flow.
        home.application.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("showOnboardingHealthyLife", onboarded).commit()
        val lobby = AppDriver.lobby(home)
        // The service bar fills asynchronously; an empty adapter would make indexOfFirst return
        // -1.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapIn(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapIn(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Vida saludable" })
        // The start can involve backend calls, so the wait is long; the extra settle lets the new
        // destination finish its first layout before the assertion reads it.
        AppDriver.settle(20000) { nav(home).currentDestination?.id == destination }
        AppDriver.settle(300)
        assertEquals(destination, nav(home).currentDestination?.id)
        return home
    }

    /** From the analysis, "Mi grupo familiar": Ana's group (Sofía) shows. */
    private fun openFamilyGroup(): Pair<Activity, RecyclerView> {
        val home = openHealthyLife(R.id.healthyLifeResultsFragment)
        home.findViewById<View>(R.id.familyGroupButton).performClick()
        // A lambda, so findViewById runs again on each call, because the list only exists after
        // navigation to the family-group screen.
        val list = { home.findViewById<RecyclerView>(R.id.familyGroupList) }
        AppDriver.settle(20000) { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(R.id.healthyLifeFamilyGroupFragment, nav(home).currentDestination?.id)
        AppDriver.settle(300)
        assertTrue(AppDriver.texts(home).contains("Sofía Gómez"))
        // list() is read only after the wait, when the RecyclerView exists and holds the existing
        // member.
        return home to list()
    }

    /**
     * as? returns null both when no fragment has this tag and when it is of another type, which
     * lets tests treat null as "form closed".
     */
    private fun form(home: Activity): FamilyGroupFormDialog? =
        (home as FragmentActivity).supportFragmentManager.findFragmentByTag("MyListsFormFragment") as? FamilyGroupFormDialog

    /** Taps "Añadir a mi grupo familiar" and fills the form (an empty field stays empty). */
    private fun fillMember(home: Activity, name: String, relationship: String, birthDate: String, gender: String): View {
        home.findViewById<View>(R.id.addFamilyGroupButton).performClick()
        // The dialog's view is created asynchronously after the click, so requireView below would
        // throw without this wait.
        AppDriver.settle { form(home)?.view != null }
        val view = form(home)!!.requireView()
        view.findViewById<TextInputLayout>(R.id.nameLayout).editText!!.setText(name)
        // Passing false as the second argument sets the dropdown text without running its filter,
        // so no suggestion popup opens.
        view.findViewById<MaterialAutoCompleteTextView>(R.id.relationshipDropdown).setText(relationship, false)
        view.findViewById<TextInputLayout>(R.id.birthDateLayout).editText!!.setText(birthDate)
        view.findViewById<MaterialAutoCompleteTextView>(R.id.genderDropdown).setText(gender, false)
        view.findViewById<View>(R.id.saveButton).performClick()
        AppDriver.settle(300)
        return view
    }

    @Test
    fun h3_addAMemberThenTheGroupIsSavedAndTheAnalysisShows() {
        val (home, list) = openFamilyGroup()
        val view = fillMember(home, "Mateo Gómez", "Pareja", "1988-02-03", "Masculino")
        // The field errors are collected before the assertion so that, if the form is still open,
        // the failure message shows why it refused the save.
        val errors = listOf(R.id.nameLayout, R.id.relationshipLayout, R.id.birthDateLayout, R.id.genderLayout)
            .map { view.findViewById<TextInputLayout>(it).error }
        // takeIf(isAdded) turns a dismissed dialog into null, so the assertion passes only when
        // the save closed the form.
        assertNull(errors.toString(), form(home)?.takeIf { it.isAdded })
        // Two rows means the existing member plus the one just added.
        AppDriver.settle(1000) { list.adapter?.itemCount == 2 }
        assertTrue(AppDriver.texts(home).contains("Mateo Gómez"))
        AppDriver.screenshot(home, java.io.File("target/screens/h3_family_group.png"))
        home.findViewById<View>(R.id.nextButton).performClick()
        AppDriver.settle(20000) { nav(home).currentDestination?.id == R.id.healthyLifeResultsFragment }
        assertEquals(R.id.healthyLifeResultsFragment, nav(home).currentDestination?.id)
        // single() fails unless exactly one stored group has this id, which guards against a
        // duplicate group being created.
        val members = HealthyLifeState.familyGroups.single { it.get("id").asString == "fg-1" }.getAsJsonArray("members").map { it.asJsonObject }
        // The new member is stored ahead of the existing one, so members[0] below is the one just
        // added.
        assertEquals(listOf("Mateo Gómez", "Sofía Gómez"), members.map { it.get("name").asString })
        // The dropdown's visible label is saved as the relationship's id, and the gender label as
        // a code, not as the text typed.
        assertEquals("rel-4", members[0].get("relationshipId").asString)
        assertEquals("MALE", members[0].get("gender").asString)
    }

    @Test
    fun h3_theSecondAddInOneVisitOpensAnEmptyFormWithEveryChoice() {
        val (home, list) = openFamilyGroup()
        fillMember(home, "Lucía Gómez", "Hijo o hija", "2015-07-08", "Femenino")
        AppDriver.settle(1000) { list.adapter?.itemCount == 2 }
        home.findViewById<View>(R.id.addFamilyGroupButton).performClick()
        AppDriver.settle { form(home)?.view != null }
        val view = form(home)!!.requireView()
        val relationship = view.findViewById<MaterialAutoCompleteTextView>(R.id.relationshipDropdown)
        val gender = view.findViewById<MaterialAutoCompleteTextView>(R.id.genderDropdown)
        // Both dropdowns are empty although the previous save in this visit chose values, so the
        // form does not keep the earlier member's choices.
        assertEquals("", relationship.text.toString())
        assertEquals("", gender.text.toString())
        // All relationships from the stub data are offered, so the earlier choice did not narrow
        // the adapter.
        assertEquals(HealthyLifeState.data.getAsJsonArray("relationships").size(), relationship.adapter.count)
        assertEquals(2, gender.adapter.count)
    }

    @Test
    fun h3_aMemberWithoutANameIsRefusedTheFormOpensAgainAndAMemberIsDeleted() {
        val (home, list) = openFamilyGroup()
        val view = fillMember(home, "", "Madre", "1960-05-20", "Femenino")
        // The form stays open with the name marked; nothing is added or sent.
        assertNotNull(form(home)?.takeIf { it.isAdded })
        assertEquals("Escribe el nombre", view.findViewById<TextInputLayout>(R.id.nameLayout).error?.toString())
        // Still only the existing member: the refused save added no row.
        assertEquals(1, list.adapter?.itemCount)
        view.findViewById<View>(R.id.backButton).performClick()
        AppDriver.settle(300)
        // Closed, the form opens again with the relationships to choose from.
        home.findViewById<View>(R.id.addFamilyGroupButton).performClick()
        AppDriver.settle { form(home)?.view != null }
        val again = form(home)!!.requireView()
        // A form reopened after closing still loads its relationship choices.
        assertTrue((again.findViewById<MaterialAutoCompleteTextView>(R.id.relationshipDropdown).adapter?.count ?: 0) > 0)
        again.findViewById<View>(R.id.backButton).performClick()
        AppDriver.settle(300)
        // Sofía's delete, confirmed.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteButton).performClick()
        AppDriver.settle(300)
        // The delete asks for confirmation first; the latest dialog is that confirmation, and its
        // positive button confirms.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle(20000) { list.adapter?.itemCount == 0 }
        assertEquals(0, list.adapter?.itemCount)
        // The delete is found among the requests logged under the member's id, and its path ends
        // with that id.
        assertTrue(requests("m-1").any { it.path.endsWith("/familygroup/m-1") && it.method.equals("DELETE", true) })
        assertTrue(HealthyLifeState.familyGroups.single { it.get("id").asString == "fg-1" }.getAsJsonArray("members").size() == 0)
        // No POST reached the family-group endpoint in the whole test, so the refused form sent
        // nothing.
        assertTrue(requests("familygroup").none { it.method.equals("POST", true) })
    }

    /** Healthy life's welcome, for a user whose profile is not complete: "Actualizar datos" opens my personal data. */
    private fun openPersonalData(): Activity {
        HealthyLifeState.clients.clear()
        val home = openHealthyLife(R.id.healthyLifeWelcomeFragment, onboarded = false)
        // The saved profile is marked incomplete and holds only some fields, so the later surname,
        // phone and birth-date checks must come from the backend.
        home.application.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("profile", Gson().toJson(UserProfile(
            id = "u-100", firstName = "Ana", email = "ana@correo.co", documentType = "C.C", documentNumber = "1020304050", isDataComplete = false
        ))).commit()
        home.findViewById<View>(R.id.continueButton).performClick()
        AppDriver.settle(300)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until text that the saved profile does not hold appears, which shows the backend
        // profile was loaded.
        AppDriver.settle(20000) { AppDriver.texts(home).contains("Gómez") }
        assertEquals(R.id.updateProfileFragment, nav(home).currentDestination?.id)
        return home
    }

    private fun field(home: Activity, id: Int): EditText = home.findViewById<TextInputLayout>(id).editText!!

    // The onboarding mark is seen once per run of the class (a later start reads it as set, as
    // HealthyLifeJobsTest found), so the one P2 test, which needs the welcome, runs first.
    @Test
    fun a_p2_healthyLifeOpensMyPersonalDataWhichShowsAndEditsThem() {
        val home = openPersonalData()
        // The profile is fetched with the signed-in user's token as bearer.
        assertTrue(requests("getProfile").any { it.bearer == "iaccess-ana" })
        val texts = AppDriver.texts(home)
        listOf("Ana", "Gómez", "Cédula de ciudadanía", "1020304050", "ana@correo.co", "3001234567", "12/04/1990").forEach {
            assertTrue("$it in $texts", texts.contains(it))
        }
        AppDriver.screenshot(home, java.io.File("target/screens/p2_personal_data.png"))
        // "Editar" opens the names and the phone; a change enables "Guardar".
        val names = field(home, R.id.CustomEditTextNombres)
        // Fields start locked and only the edit button unlocks them.
        assertFalse(names.isEnabled)
        home.findViewById<View>(R.id.editButton).performClick()
        AppDriver.settle(300)
        assertTrue(names.isEnabled)
        // Editing unlocks the names and the phone, but the email stays locked.
        assertFalse(field(home, R.id.CustomEditTextCorreo).isEnabled)
        names.setText("Ana María")
        AppDriver.settle(300)
        val save = home.findViewById<View>(R.id.confirmButton)
        assertTrue(save.isEnabled)
        // The first commit's "Guardar" only locks the fields again: nothing is sent.
        save.performClick()
        AppDriver.settle(300)
        assertFalse(names.isEnabled)
        // Besides locking, the field shows its earlier value again, so the typed change is
        // discarded.
        assertEquals("Ana", names.text.toString())
        assertTrue(requests("updateuserdata").isEmpty())
        // The mistake: a birth date under 18 is marked.
        home.findViewById<View>(R.id.editBirthDateButton).performClick()
        AppDriver.settle(300)
        // The birth-date button shows the selector with its year, month and day dropdowns.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.birthDateSelector).visibility)
        // The selector gets year now−18 with month 12 and day 31, a birthday that is still ahead
        // in the current year, so the computed age is 17 and the error must show.
        val year = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 18).toString()
        home.findViewById<MaterialAutoCompleteTextView>(R.id.yearDropdown).setText(year, false)
        home.findViewById<MaterialAutoCompleteTextView>(R.id.monthDropdown).setText("12", false)
        home.findViewById<MaterialAutoCompleteTextView>(R.id.dayDropdown).setText("31", false)
        AppDriver.settle(300)
        // Born on 31 December eighteen years ago: seventeen until that day.
        assertEquals("Debes ser mayor de edad para registrarte", home.findViewById<android.widget.TextView>(R.id.ageErrorText).text.toString())
    }
}
