/*
 * Drives the cash-register turn flows under Robolectric. Each test resets the turn state, then
 * reaches the turn screens in one of two ways: by tapping a posted turn notification, or by
 * walking the lobby's services list. push feeds a RemoteMessage to the messaging service and
 * returns the notification's saved intent. openTurnFromPush relaunches MainActivity with that
 * intent, and calledToTheCashRegister builds on it by reserving and then pushing a "called"
 * status. Assertions read the nav destination, the texts on screen, toasts and the backend's
 * request log filtered by endpoint, while the last test calls the two repositories directly
 * through await, with no screen involved.
 */
package com.syverio.appcompania

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.messaging.RemoteMessage
import com.syverio.appcompania.services.pushnotifications.CustomFirebaseMessagingService
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.turn.fragments.TurnDependenciesListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import repository.turn.TurnRepository
import repository.turnnew.TurnNewRepository
import stubs.backend.TurnState
import unnamed.CancelAppointmentRequest
import unnamed.DaySchedule
import unnamed.Environment
import unnamed.GetDayScheduleRequest
import unnamed.TicketStatus
import java.time.LocalDate

/** T1–T5: the turn at the checkout, from the lobby and from the turn's pushes. */
@RunWith(RobolectricTestRunner::class)
class TurnJobsTest {

    /**
     * The application is fetched on each access instead of being stored, so every test gets the
     * Robolectric application of its own run.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so tickets, appointments and calls from one test do not leak into the
     * next; helpers that call TurnState.tickets.keys.single() depend on this to find exactly one
     * ticket.
     */
    @Before
    fun resetTurns() {
        AppDriver.backend()
        TurnState.reset()
    }

    /**
     * The casts assume the home is a FragmentActivity hosting a NavHostFragment at
     * nav_host_fragment_lobby; any other activity fails the test with a ClassCastException.
     */
    private fun nav(home: Activity): NavController =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /**
     * The primary navigation fragment of the host's child manager is the fragment on screen; it is
     * used where the test needs the fragment instance itself, and it may be null before navigation
     * has run.
     */
    private fun shown(home: Activity): Fragment? =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Filtering inside the lock on the backend's request list gives a separate list, so the result
     * stays stable even if more requests are recorded while the test reads it.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /** A push of the turn service arrives; with the app in the background it is posted as a notification. */
    private fun push(data: Map<String, String>, background: Boolean = true): Intent? {
        // With no running processes the app looks backgrounded, the case in which the service
        // posts a notification; with background false the process list is left alone and the push
        // goes to the open screen.
        if (background) shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        val service = Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get()
        // The gcm.n.* entries add a title, body and the "cash_drawer" click action to the caller's
        // data; since the fixed map is on the right of +, it overrides any caller entry with the
        // same key.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(data + mapOf("gcm.n.e" to "1", "gcm.n.title" to "Turno", "gcm.n.body" to "Tu turno", "gcm.n.click_action" to "cash_drawer")).build())
        AppDriver.settle(300)
        if (!background) return null
        // last() throws when nothing was posted, so a missing notification fails here; the content
        // intent's saved Intent is what a tap on the notification would deliver.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
        return shadowOf(notification.contentIntent).savedIntent
    }

    /** Signed in, the user taps the turn notification: the home opens the turn service. */
    private fun openTurnFromPush(): Activity {
        AppDriver.launchSignedIn()
        val tap = push(mapOf("status" to "reserved", "branch_name" to "Tienda Colina", "hour" to "10:30"))!!
        // The tapped intent keeps its extras but is aimed at MainActivity, as opening from the
        // notification would do.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(tap).setClass(context, MainActivity::class.java)).setup().get()
        // Either destination ends the wait: with an appointment today the home goes to the reserve
        // screen, otherwise to the dependencies list, as the two t1 tests check.
        AppDriver.settle { nav(home).currentDestination?.id.let { it == R.id.turnReserveFragment || it == R.id.turnDependenciesListFragment } }
        AppDriver.settle(300)
        return home
    }

    /** Reserved turn screen: "Reservar turno", then the store calls the turn and pushes it. */
    private fun calledToTheCashRegister(): Pair<Activity, String> {
        val home = openTurnFromPush()
        home.findViewById<View>(R.id.reserveButton).performClick()
        // The reservation is done once a turnstatusticket request has been recorded; the fixed
        // wait after it lets the screen show the answer.
        AppDriver.settle { requests("turnstatusticket").isNotEmpty() }
        AppDriver.settle(300)
        // The register name comes back from TurnState.call; single() needs exactly one ticket,
        // which holds because the reset clears tickets before each test.
        val register = TurnState.call(TurnState.tickets.keys.single())
        // Sent in the foreground, so no notification is posted and the open screen itself must
        // react and move to the cash number.
        push(mapOf("status" to "called", "slot_display_name" to register), background = false)
        AppDriver.settle { nav(home).currentDestination?.id == R.id.turnCashNumberFragment }
        AppDriver.settle(500)
        return home to register
    }

    @Test
    fun t1_turnPushOpensTodaysAppointment() {
        val home = openTurnFromPush()
        assertEquals(R.id.turnReserveFragment, nav(home).currentDestination?.id)
        val lookup = requests("appointmentbyuseranddate").last()
        // The lookup path must carry today's date and the signed-in user's document, so the
        // appointment asked for is this user's for the current day.
        assertTrue(lookup.path.contains("/${LocalDate.now()}/2/1020304050/"))
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Hola, Ana"))
        assertTrue(texts.contains("Almacén: Tienda Colina"))
        assertTrue(texts.contains("Hora de tu cita: 10:30"))
        AppDriver.screenshot(home, java.io.File("target/turn-reserve.png"))
    }

    @Test
    fun t1_withoutAppointmentTodayTheUserTakesATurn() {
        // With no appointments left, the home has nothing to reserve and must route to the
        // dependencies list.
        TurnState.appointments.clear()
        val home = openTurnFromPush()
        assertEquals(R.id.turnDependenciesListFragment, nav(home).currentDestination?.id)
    }

    private fun openTakeATurn(): Pair<Activity, TurnDependenciesListFragment> {
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        // Waiting for the service bar to fill keeps indexOfFirst from returning -1 for a list
        // still loading, which tapIn would reject.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // Lobby > "Servicios" > "Turno en caja"
        tapIn(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapIn(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Turno en caja" })
        AppDriver.settle { shown(home) is TurnDependenciesListFragment }
        val screen = shown(home) as TurnDependenciesListFragment
        // The store list is loaded by the view model; the long timeout allows for that load before
        // the screen is handed back.
        AppDriver.settle(20000) { screen.viewModel.primaryState.value?.isNotEmpty() == true }
        return home to screen
    }

    private fun tapIn(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        // A negative position means indexOfFirst found no item with the wanted name.
        assertTrue(position >= 0)
        // Scrolling first makes the row get bound; findViewHolderForAdapterPosition returns null
        // for rows not laid out.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Picks the choice [text] of a dropdown field as a tap on the open list does. */
    private fun pick(field: com.google.android.material.textfield.MaterialAutoCompleteTextView, text: String) {
        // first throws when the text is not among the adapter's items, failing the test with no
        // tap made.
        val position = (0 until field.adapter.count).first { field.adapter.getItem(it).toString() == text }
        // What a tap on that row of the open list does: the text is set and the field's listener told.
        field.setText(text, false)
        // The parent and view are passed as null, so the field's listener must rely on the
        // position alone.
        field.onItemClickListener.onItemClick(null, null, position, position.toLong())
        AppDriver.settle(500)
    }

    @Test
    fun t2_pickStoreAndLineAndTakeATurn() {
        val (home, screen) = openTakeATurn()
        AppDriver.screenshot(home, java.io.File("target/turn-take.png"))
        // Exactly two stores, in this order, come back for the signed-in user.
        assertEquals(listOf("Tienda Colina", "Tienda Envigado"), screen.viewModel.primaryState.value!!.toList())
        pick(screen.binding.primaryField, "Tienda Colina")
        AppDriver.settle(20000) { screen.viewModel.secondaryState.value?.isNotEmpty() == true }
        // The preferential line takes no turns now: it is not offered.
        assertEquals(listOf("Caja rápida", "Caja general"), screen.viewModel.secondaryState.value!!.toList())
        pick(screen.binding.secondaryField, "Caja rápida")
        // The surname is offered as the name; the user writes the name to be called by.
        assertEquals("Gómez", screen.binding.nameField.text.toString())
        screen.binding.nameField.setText("Ana Gómez")
        AppDriver.settle(300)
        assertTrue(screen.binding.submitButton.isEnabled)
        screen.binding.submitButton.performClick()
        // Both must hold: the toast shows the ticket from the answer, so it only appears after the
        // request was sent and answered.
        AppDriver.settle(20000) { requests("turnticket").isNotEmpty() && ShadowToast.getTextOfLatestToast() != null }
        val body = requests("turnticket").last().json()
        // The request carries the ids of the picked store and line, not the names shown in the
        // fields.
        assertEquals("101", body.get("siteId").asString)
        assertEquals("L1", body.get("lineId").asString)
        assertEquals("Ana Gómez", body.get("name").asString)
        assertEquals("Tu turno es el R-01", ShadowToast.getTextOfLatestToast())
        // The device was registered for the turn's pushes.
        assertTrue(requests("turnregisterdevice").isNotEmpty())
    }

    @Test
    fun t2_nameWrittenFirstThenStoreAndLineEnableTheTurn() {
        val (_, screen) = openTakeATurn()
        screen.binding.nameField.setText("Ana Gómez")
        AppDriver.settle(300)
        pick(screen.binding.primaryField, "Tienda Colina")
        AppDriver.settle(20000) { screen.viewModel.secondaryState.value?.isNotEmpty() == true }
        pick(screen.binding.secondaryField, "Caja general")
        assertTrue(screen.binding.submitButton.isEnabled)
    }

    @Test
    fun t3_reservedTurnIsWatchedUntilCalled() {
        val home = openTurnFromPush()
        home.findViewById<View>(R.id.reserveButton).performClick()
        AppDriver.settle { requests("turnstatusticket").isNotEmpty() }
        AppDriver.settle(300)
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Turno G-01"))
        assertTrue(texts.contains("Personas antes de ti: 4"))
        assertEquals(View.GONE, home.findViewById<View>(R.id.reserveButton).visibility)
        // The store calls the turn; its push reaches the open screen.
        TurnState.call(TurnState.tickets.keys.single())
        push(mapOf("status" to "called", "slot_display_name" to "Caja 3"), background = false)
        AppDriver.settle { nav(home).currentDestination?.id == R.id.turnCashNumberFragment }
        assertEquals(R.id.turnCashNumberFragment, nav(home).currentDestination?.id)
    }

    @Test
    fun t4_cashRegisterNumberThenTheEnd() {
        val (home, register) = calledToTheCashRegister()
        assertEquals(R.id.turnCashNumberFragment, nav(home).currentDestination?.id)
        assertEquals("Caja 7", register)
        assertEquals("Caja 7", home.findViewById<TextView>(R.id.cashNumberText).text.toString())
        AppDriver.screenshot(home, java.io.File("target/turn-cash.png"))
        home.findViewById<View>(R.id.nextButton).performClick()
        AppDriver.settle(500)
        assertEquals(R.id.turnRedeemableFragment, nav(home).currentDestination?.id)
        assertTrue(AppDriver.texts(home).contains("Turno G-01 atendido en la caja Caja 7"))
    }

    /** Runs a repository call and waits for its callback. */
    private fun <T> await(call: ((T) -> Unit, (List<unnamed.ServiceError>) -> Unit) -> Unit): Any? {
        // The result is typed Any? so the success value and the error list share one slot; callers
        // cast it to what they expect.
        var result: Any? = null
        call({ result = it }, { result = it })
        // A callback that passes null leaves result null, so the wait does not end on it.
        AppDriver.settle { result != null }
        return result
    }

    @Test
    fun t5_cancelTurnAndAppointmentAndSeeTheDaySchedule() {
        val today = LocalDate.now().toString()
        val turns = TurnRepository()
        val appointments = TurnNewRepository()
        // The lambda sends a new request on each call, so the second call sees the schedule after
        // the cancellation.
        val schedule = { await<List<DaySchedule>> { ok, ko ->
            appointments.getDaySchedule(Environment.PROD, "iaccess-ana", "access-ana", GetDayScheduleRequest("101", "L2", today), "exito", ok, ko)
        } as List<*> }
        // The 10:30 slot starts taken by today's appointment.
        assertFalse((schedule().first { (it as DaySchedule).hour == "10:30" } as DaySchedule).available)
        // A wrong appointment is not cancelled.
        assertEquals(false, await<Boolean> { ok, ko ->
            appointments.cancelAppointment(Environment.PROD, "iaccess-ana", "access-ana", CancelAppointmentRequest("AP-9", "1020304050"), "exito", ok, ko)
        })
        assertEquals(true, await<Boolean> { ok, ko ->
            appointments.cancelAppointment(Environment.PROD, "iaccess-ana", "access-ana", CancelAppointmentRequest("AP-1", "1020304050"), "exito", ok, ko)
        })
        // Cancelling the appointment frees its 10:30 slot again.
        assertTrue((schedule().first { (it as DaySchedule).hour == "10:30" } as DaySchedule).available)

        // The cast fails the test if the error list came back instead of a ticket.
        val ticket = await<unnamed.TicketResponse> { ok, ko ->
            turns.createTicket(Environment.PROD, unnamed.TicketRequest("exito", "101", "L2", "Gómez"), "iaccess-ana", "access-ana", ok, ko)
        } as unnamed.TicketResponse
        assertEquals(true, await<Boolean> { ok, ko -> turns.cancelTicket(Environment.PROD, "iaccess-ana", "access-ana", ticket.ticketId, "exito", ok, ko) })
        val status = await<TicketStatus> { ok, ko -> turns.statusTicket(Environment.PROD, "iaccess-ana", "access-ana", ticket.ticketId, "exito", ok, ko) }
        // The status after a cancel is the string "CANCELLED".
        assertEquals("CANCELLED", (status as TicketStatus).status)
        // A turn already cancelled is not cancelled again.
        assertEquals(false, await<Boolean> { ok, ko -> turns.cancelTicket(Environment.PROD, "iaccess-ana", "access-ana", ticket.ticketId, "exito", ok, ko) })
    }
}
