package com.syverio.appcompania

import android.app.Application
import android.os.Looper
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.viewmodels.myshopping.AddDirectionsViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMeatExperienceBottomMenuViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import unnamed.AddDirectionsEvent
import unnamed.OrderFormDataParser
import unnamed.OrderFormRepository
import unnamed.OrderItem
import java.time.Duration

/**
 * S13–S14: the meat sheet's and the preparation directions' view models, built by the app's view-model
 * factory over Ana's local order form. No first-commit line opens either screen, so the tests drive
 * the view models' own members.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingCommentsJobsTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val orderForms = OrderFormRepository()

    /** Ana's local order form: two turkeys (item 1002, seller 1) whose line carries this comment. */
    private fun anaOrderForm(comment: String) {
        orderForms.addItemsToLocalOrderForm(app, listOf(OrderItem("1002", 2, "1")))
        orderForms.addComment(app, "1002", comment)
    }

    private fun idle() = Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The comment the cart sync sends with the turkey's line. */
    private fun syncedComment() = OrderFormDataParser().toRequestItems(orderForms.getLocalOrderForm(app)!!.items.add).single().comments

    private fun readBack(directions: AddDirectionsViewModel): String {
        var shown: String? = null
        directions.handleEvent(AddDirectionsEvent.ReadComment("1002") { shown = it })
        return shown!!
    }

    @Test
    fun s14_directionsAreSavedInBothStoresKeepingTheRestOfTheOrderFormTextAndReadBack() {
        anaOrderForm("Talla M Indicaciones: 'sin cebolla'")
        val directions = AppViewModelFactory(app).create(AddDirectionsViewModel::class.java)

        // Sent with a confirmation message first: shown, nothing saved yet.
        directions.handleEvent(AddDirectionsEvent.SubmitComment("bien cocido", "1002", showMessage = true))
        assertTrue(directions.state.value!!.showMessage)
        assertEquals("Talla M Indicaciones: 'sin cebolla'", syncedComment())

        directions.handleEvent(AddDirectionsEvent.ConfirmComment("bien cocido", "1002"))
        val state = directions.state.value!!
        assertEquals("Indicaciones agregadas", state.titles.firstTitle)
        assertEquals("bien cocido", state.titles.firstSubTitle)
        assertEquals(R.drawable.border_blue_light, state.background)
        assertEquals("bien cocido", directions.fetchCommentProductFromLocalUseCase.fetch("1002"))
        assertEquals("Talla M Indicaciones: 'bien cocido'", syncedComment())
        assertEquals("bien cocido", readBack(directions))
    }

    @Test
    fun s14_anEmptyCommentClearsBothStores() {
        anaOrderForm("Talla M Indicaciones: 'sin cebolla'")
        val directions = AppViewModelFactory(app).create(AddDirectionsViewModel::class.java)
        directions.handleEvent(AddDirectionsEvent.SubmitComment("sin cebolla", "1002", showMessage = false))
        assertEquals("sin cebolla", directions.fetchCommentProductFromLocalUseCase.fetch("1002"))

        directions.handleEvent(AddDirectionsEvent.CommentChanged("", "1002"))
        assertTrue(directions.state.value!!.cleanComment)
        assertEquals("", directions.fetchCommentProductFromLocalUseCase.fetch("1002"))
        assertEquals("Talla M Indicaciones: ''", syncedComment())
        assertEquals("", readBack(directions))
    }

    @Test
    fun s13_choosingACutAndPackagingRecalculatesTheSummaryAndReadsTheStoredCut() {
        anaOrderForm("Corte: Entero | Empaque: Bolsa")
        val meat = AppViewModelFactory(app).create(MyShoppingMeatExperienceBottomMenuViewModel::class.java)
        idle()
        // The cuts and packagings offered come from Firestore appConfig/meatExperience.
        assertEquals(listOf("Filete sencillo", "Cubos", "Tiras", "Mariposa", "Medallones", "Entero"), meat.cutList.map { it.text })
        assertEquals(listOf("Bolsa", "Empaque al vacío", "Bandeja"), meat.packList.map { it.text })

        meat.orderItem = OrderItems("1002", 2, "1")
        meat.unitPrice = 23900.0
        meat.baseWeight = 0.5
        // The first cut turns weight mode on (its LiveData posts); the next one is counted in pieces.
        meat.selectCut("Filete sencillo")
        idle()
        meat.selectCut("Cubos")
        meat.selectPackaging("Empaque al vacío")
        idle()
        assertEquals("0.5", meat.weightSummary.value)
        assertEquals("3", meat.quantitySummary.value)
        assertEquals("$ 23.900", meat.priceSummary.value)
        assertEquals("Empaque al vacío", meat.selectedPackaging.value)

        // A whole piece: the units come from the order form line whose comment says "Corte: Entero".
        meat.selectCut("Entero")
        idle()
        meat.loadCutInfo("1002")
        idle()
        assertEquals("2", meat.unitsSummary.value)
        assertEquals(2, meat.unitCount.value)
    }
}
