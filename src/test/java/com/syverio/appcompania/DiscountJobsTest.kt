/*
 * Calls the discount, awards and offer-price repositories directly, with no screens, and checks
 * their answers and the requests the backend records. setUp clears the recorded requests and
 * resets DiscountState, so single() and the counts see only the current test's calls. Most calls
 * go through call, which turns a repository's success and failure callbacks into a value-or-errors
 * pair after waiting; inside one test club narrows it to MyDiscountRepository extension calls. The
 * backend keeps per-customer state between calls, so order matters: registering before activating,
 * joining an event before reading its goal, and activating a goal before its reward.
 */
package com.syverio.appcompania

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.engineoffers.EngineOffersRepository
import repository.myawards.MyAwardsRepository
import repository.mydiscount.MyDiscountRepository
import stubs.backend.DiscountState
import unnamed.ActivateGoalRequest
import unnamed.ActiveCustomerRequest
import unnamed.ActiveEventRequest
import unnamed.CreateUserClifreRequest
import unnamed.CustomerActivationRequest
import unnamed.Environment
import unnamed.GetDiscountsUseCase
import unnamed.GetEventLevelGoalRequest
import unnamed.GoalsQueryRequest
import unnamed.InactiveEventRequest
import unnamed.MyDiscountEventsRequest
import unnamed.PreloadRequest
import unnamed.ProductsOffersRequest
import unnamed.RegisterCustomerRequest
import unnamed.RewardActivationRequest
import unnamed.RewardsQueryRequest
import unnamed.ServiceError
import unnamed.ValidateUserClifreRequest

/**
 * D11, D12 (the discount repositories), X4 (awards) and X8 (offer prices): repository-only jobs,
 * run through their repositories with Ana's session, as the app builds them.
 */
@RunWith(RobolectricTestRunner::class)
class DiscountJobsTest {

    /**
     * A getter, so each access returns the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The customer document number sent in every request of this class.
     */
    private val ana = "1020304050"

    @Before
    fun setUp() {
        AppDriver.backend()
        // Cleared under a lock on the list itself, the same lock requests() takes.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        // Resets DiscountState, which also holds the fast-login codes read below.
        DiscountState.reset()
    }

    /**
     * filter returns a new list taken under the lock, so callers can iterate it while later
     * requests are recorded.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /** Runs a repository call and waits for its answer: the value, or the errors. */
    private fun <T> call(block: (success: (T) -> Unit, failure: (List<ServiceError>) -> Unit) -> Unit): Pair<T?, List<ServiceError>?> {
        var value: T? = null
        var errors: List<ServiceError>? = null
        var done = false
        // Both callbacks set done, so either answer ends the wait; a success fills only value and
        // a failure fills only errors.
        block({ value = it; done = true }, { errors = it; done = true })
        AppDriver.settle(5000) { done }
        // An unanswered call fails with "no answer" instead of returning two nulls.
        assertTrue("no answer", done)
        // For example, a failure with one error returns null paired with that list, which tests
        // read through second.
        return value to errors
    }

    // --- D11, D12: the discount repositories -------------------------------------------------

    @Test
    fun d11_preloadAsksTheServiceToPrepareTheCoupons() {
        AppDriver.launchSignedIn()
        val useCase = GetDiscountsUseCase(context)
        // !! fails when buildParams returns null; its environment, tokens, partner id and segment
        // feed the preload call.
        val params = useCase.buildParams()!!
        val (ok, _) = call<Boolean> { s, f ->
            useCase.repository.preloadGetDiscounts(PreloadRequest("1", "device-1"), params.environment,
                params.iAccessTokenBearer, params.accessToken, params.partnerId, params.vtexSegment, s, f)
        }
        assertEquals(true, ok)
        // single() fails if the preload was sent zero times or more than once.
        val sent = requests("preloadgetdiscounts").single()
        assertEquals("iaccess-ana", sent.bearer)
        assertEquals("device-1", sent.json().get("deviceId").asString)
    }

    @Test
    fun d12_clubCustomerRegistersJoinsAnEventAndReadsItsLevelGoal() {
        val repository = MyDiscountRepository()
        // Runs the block as an extension on repository, passing call's success and failure
        // callbacks as s and f.
        fun <T> club(block: MyDiscountRepository.((T) -> Unit, (List<ServiceError>) -> Unit) -> Unit) =
            call<T> { s, f -> repository.block(s, f) }
        val env = Environment.PROD
        // Refusals from these club services arrive through the success callback with an errors
        // list, which is why each result is read with first!!.
        val registered = club<unnamed.RegisterCustomerResponse> { s, f ->
            registerCustomer(env, RegisterCustomerRequest("C.C", ana, "ana@correo.co"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals(true, registered.result?.registered)
        // Registering twice is refused by the service.
        val again = club<unnamed.RegisterCustomerResponse> { s, f ->
            registerCustomer(env, RegisterCustomerRequest("C.C", ana, "ana@correo.co"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals("ALREADY_REGISTERED", again.errors.single().code)
        // Events are closed until the customer is active.
        assertEquals("NOT_REGISTERED", club<unnamed.MyDiscountEventsResponse> { s, f ->
            getEvents(env, MyDiscountEventsRequest("C.C", ana), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.errors.single().code)
        assertEquals(true, club<unnamed.ActiveCustomerResponse> { s, f ->
            activeCustomer(env, ActiveCustomerRequest("C.C", ana), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.data?.active)
        val joined = club<unnamed.ActiveEventResponse> { s, f ->
            activeEvent(env, ActiveEventRequest(ana, "EV-1"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals(true, joined.data?.active)
        val events = club<unnamed.MyDiscountEventsResponse> { s, f ->
            getEvents(env, MyDiscountEventsRequest("C.C", ana), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.data!!.events
        // Only EV-1 was joined, so EV-2 stays inactive; the pairs are compared in the order the
        // service returns them.
        assertEquals(listOf("EV-1" to true, "EV-2" to false), events.map { it.eventId to it.active })
        // 172.000 spent in EV-1: level 2 reached (goal 150.000), next goal 300.000.
        val goal = club<unnamed.GetEventLevelGoalResponse> { s, f ->
            getEventLevelGoal(env, GetEventLevelGoalRequest(ana, "EV-1"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.data!!
        assertEquals(2, goal.level)
        assertEquals(300000L, goal.goal)
        // Leaving EV-1 reports active false, after which its level goal is refused.
        assertEquals(false, club<unnamed.InactiveEventResponse> { s, f ->
            inactiveEvent(env, InactiveEventRequest(ana, "EV-1"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.result?.active)
        // Out of the event, its level goal is refused.
        assertEquals("EVENT_INACTIVE", club<unnamed.GetEventLevelGoalResponse> { s, f ->
            getEventLevelGoal(env, GetEventLevelGoalRequest(ana, "EV-1"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!.errors.single().code)
    }

    @Test
    fun d12_fastLoginCreatesTheUserAndValidatesItsCode() {
        val repository = MyDiscountRepository()
        val env = Environment.PROD
        val created = call<unnamed.CreateUserClifreResponse> { s, f ->
            repository.createUserClifre(env, CreateUserClifreRequest("C.C", ana, "3001234567", "ana@correo.co"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals(true, created.data?.created)
        // Reads the code the backend generated for this customer straight from DiscountState, so
        // the test can send the right one.
        val code = synchronized(DiscountState) { DiscountState.fastLoginCodes[ana] }!!
        val wrong = call<unnamed.ValidateUserClifreResponse> { s, f ->
            repository.validateUserClifre(env, ValidateUserClifreRequest(ana, "0000"), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals("INVALID_CODE", wrong.errors.single().code)
        val right = call<unnamed.ValidateUserClifreResponse> { s, f ->
            repository.validateUserClifre(env, ValidateUserClifreRequest(ana, code), "iaccess-ana", "access-ana", "exito", s, f)
        }.first!!
        assertEquals(true, right.result?.valid)
    }

    @Test
    fun d12_productShortInfoAndNewEventsComeFromTheirServices() {
        val repository = MyDiscountRepository()
        val env = Environment.PROD
        // Asks for two ids and gets back one name, so the unknown id 999 is dropped instead of
        // causing an error.
        val products = call<List<unnamed.ProductShortInfo>> { s, f ->
            repository.getProductShortInfo(env, unnamed.GetProductShortInfoRequest(listOf("100202", "999")), "iaccess-ana", "access-ana", "exito", "1", s, f)
        }.first!!
        assertEquals(listOf("Café Colcafé clásico 250 g"), products.map { it.name })
        val newEvents = call<unnamed.NewEventsResponse> { s, f ->
            repository.getNewEvents(env, MyDiscountEventsRequest("C.C", ana), "iaccess-ana", "access-ana", "1", "exito", s, f)
        }.first!!
        // discounts is a list of lists; flatten searches every group for the brand.
        assertTrue(newEvents.data!!.discounts.flatten().any { it.brand == "Colcafé" })
        // A session that is not a user's is refused.
        val refused = call<unnamed.NewEventsResponse> { s, f ->
            repository.getNewEvents(env, MyDiscountEventsRequest("C.C", ana), "nobody", "access-ana", "1", "exito", s, f)
        }.first!!
        // An unknown bearer gets a response whose single error has code 401.
        assertEquals("401", refused.errors.single().code)
    }

    // --- X4: awards ---------------------------------------------------------------------------

    @Test
    fun x4_customerJoinsAwardsActivatesAGoalAndItsReward() {
        val repository = MyAwardsRepository()
        val env = Environment.PROD
        val parameter = call<unnamed.SelectParameter> { s, f -> repository.getSelectParameter(env, "iaccess-ana", "access-ana", "exito", s, f) }.first!!
        // A limit of one active goal is why activating G-2 after G-1 gets MAX_GOALS below.
        assertEquals(1, parameter.maxActiveGoals)
        // Before joining, the goals query answers "no goals".
        assertEquals(emptyList<unnamed.Goal>(), call<List<unnamed.Goal>> { s, f ->
            repository.getGoalsQuery(GoalsQueryRequest(ana), env, "iaccess-ana", "access-ana", "exito", s, f)
        }.first)
        assertEquals(true, call<Boolean> { s, f -> repository.customerActivation(CustomerActivationRequest("C.C", ana), env, "iaccess-ana", "access-ana", "exito", s, f) }.first)
        val goals = call<List<unnamed.Goal>> { s, f -> repository.getGoalsQuery(GoalsQueryRequest(ana), env, "iaccess-ana", "access-ana", "exito", s, f) }.first!!
        assertEquals(listOf("G-1", "G-2"), goals.map { it.goalId })
        // A reward whose goal is not active is not earned yet.
        val early = call<Boolean> { s, f -> repository.rewardActivation(RewardActivationRequest(ana, "R-1"), env, "iaccess-ana", "access-ana", "exito", s, f) }
        // Unlike the club services, awards refusals come through the failure callback, so they are
        // read from second.
        assertEquals("NOT_EARNED", early.second!!.single().code)
        assertEquals(true, call<Boolean> { s, f -> repository.activateGoal(ActivateGoalRequest(ana, "G-1"), env, "iaccess-ana", "access-ana", "exito", s, f) }.first)
        // One active goal at most.
        val second = call<Boolean> { s, f -> repository.activateGoal(ActivateGoalRequest(ana, "G-2"), env, "iaccess-ana", "access-ana", "exito", s, f) }
        assertEquals("MAX_GOALS", second.second!!.single().code)
        val rewards = call<List<unnamed.Reward>> { s, f -> repository.getRewardsQuery(RewardsQueryRequest(ana), env, "iaccess-ana", "access-ana", "exito", s, f) }.first!!
        // Only R-1, whose goal G-1 is now active, is earned.
        assertEquals(listOf("R-1" to true, "R-2" to false), rewards.map { it.rewardId to it.earned })
        assertEquals(true, call<Boolean> { s, f -> repository.rewardActivation(RewardActivationRequest(ana, "R-1"), env, "iaccess-ana", "access-ana", "exito", s, f) }.first)
    }

    // --- X8: offer prices ---------------------------------------------------------------------

    @Test
    fun x8_offerPricesForACustomerWithCedula() {
        val repository = EngineOffersRepository()
        var offers: List<unnamed.ProductOffer>? = null
        var failure: Pair<List<ServiceError>, Int>? = null
        val request = ProductsOffersRequest("C.C", ana, "101", listOf("100101", "100404"))
        // productsOffers reports failures with both the errors and a status code, so it is called
        // without the call helper.
        repository.productsOffers(Environment.PROD, "iaccess-ana", "access-ana", request, { offers = it }, { e, c -> failure = e to c })
        AppDriver.settle(5000) { offers != null || failure != null }
        // C.C is sent as documentType "2".
        assertEquals("2", requests("ProductsOffers").single().json().get("documentType").asString)
        assertEquals(listOf(10320.0, 7350.0), offers!!.map { it.price })
        // Products without offers go to failure with the service's code.
        repository.productsOffers(Environment.PROD, "iaccess-ana", "access-ana",
            ProductsOffersRequest("C.C", ana, "101", listOf("999")), { offers = it }, { e, c -> failure = e to c })
        // failure was still null, so this wait ends only when the second call fails; offers still
        // holds the first call's list.
        AppDriver.settle(5000) { failure != null }
        assertEquals(404, failure!!.second)
    }

    @Test
    fun x8_otherDocumentsPayTheRegularPrice() {
        val repository = EngineOffersRepository()
        var offers: List<unnamed.ProductOffer>? = null
        repository.productsOffers(Environment.PROD, "iaccess-ana", "access-ana",
            ProductsOffersRequest("C.E", ana, "101", listOf("100101")), { offers = it }, { _, _ -> })
        AppDriver.settle(5000) { offers != null }
        // C.E is sent as "3" and pays 12900.0 for product 100101, where C.C got 10320.0 in the
        // other test.
        assertEquals("3", requests("ProductsOffers").single().json().get("documentType").asString)
        assertEquals(listOf(12900.0), offers!!.map { it.price })
    }
}
