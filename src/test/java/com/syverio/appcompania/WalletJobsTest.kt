/*
 * Drives the wallet repositories and the wallet query use case directly, without screens, and
 * checks their answers against the backend state kept in WalletState. Before each test, signIn
 * starts the backend through AppDriver and stores tokens and a complete, verified profile in
 * shared preferences. Every call goes through answer, which passes in success and failure
 * callbacks and waits until one of them fires. Balances are then read straight from WalletState
 * under its lock, which shows whether money moved or stayed where it was.
 */
package com.syverio.appcompania

import android.content.Context
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.syverio.appcompania.viewmodels.wallet.WalletMovementsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import repository.smileid.SmileIdRepository
import repository.tuya.TuyaRepository
import repository.tuya.cancelQR
import repository.tuya.paymentQRRequest
import stubs.backend.WalletState
import unnamed.AppTokens
import unnamed.BinData
import unnamed.CardItem
import unnamed.Environment
import unnamed.GetWalletQueryUseCase
import unnamed.IdentificationData
import unnamed.MovementsRequest
import unnamed.PaymentQrRequest
import unnamed.PaymentQrResponse
import unnamed.QrInfoResponse
import unnamed.RegisterUserData
import unnamed.RegisterUserRequest
import unnamed.SendMoneyRequest
import unnamed.SendMoneyResponse
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import unnamed.UserData
import unnamed.UserProfile
import unnamed.ValidateOtpRequest
import unnamed.ValidateOtpResponse
import unnamed.WalletQuery

/**
 * X5 (identity and card enrolment through SmileIdRepository) and the wallet service's rules the
 * wallet jobs rest on, through TuyaRepository and GetWalletQueryUseCase as the app builds them,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {

    /**
     * A getter, so each use asks Robolectric for the application of the running test instead of
     * holding one application across tests.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The token pair saved by signIn and passed as the last two values of every repository call
     * below.
     */
    private val iaccess = "iaccess-ana"
    private val access = "access-ana"

    @Before
    fun signIn() {
        // Started before each test so that every repository call below has a backend to answer it.
        AppDriver.backend()
        // tuya_movementsOfTheWalletAreListed reads these back with getAppTokens, and its !! fails
        // if they were never saved.
        SharedPreferenceUtils.saveAppTokens(AppTokens(iaccess, access), context)
        // Written with commit, which is synchronous, so the profile is stored before the test body
        // runs. Its document number is the key that balanceOf looks up in WalletState.wallets.
        SharedPreferenceUtils.getPreferences(context).edit().putString("profile", Gson().toJson(UserProfile(
            id = "u-100", firstName = "Ana", lastName = "Gómez", email = "ana@correo.co", phone = "3001234567",
            documentType = "C.C", documentNumber = "1020304050", isDataComplete = true, isVerified = true
        ))).commit()
    }

    /** Runs [call] with success and failure callbacks and waits for one of them. */
    private fun <T> answer(call: ((T) -> Unit, (List<ServiceError>) -> Unit) -> Unit): Pair<T?, List<ServiceError>?> {
        var value: T? = null
        var errors: List<ServiceError>? = null
        var done = false
        // Whichever callback runs sets done and its own half of the pair. The other half stays
        // null, so callers can tell success from failure by which half is set.
        call({ value = it; done = true }, { errors = it; done = true })
        // Waits through AppDriver.settle until a callback has set done. If neither callback fires
        // in time, the assertion below fails with "no answer" instead of returning two nulls.
        AppDriver.settle { done }
        assertTrue("no answer", done)
        return value to errors
    }

    /**
     * Reads under the WalletState monitor, the same lock these tests hold whenever they touch its
     * maps. The !! fails the test if the document has no wallet.
     */
    private fun balanceOf(document: String): Double = synchronized(WalletState) {
        WalletState.wallets[document]!!.get("balance").asDouble
    }

    @Test
    fun x5_identityAndCardEnrolment() {
        // The steps run in order: registration, terms, user lookup, card list, card deletion, then
        // BIN register and remove. Each step after registration uses the userId that registration
        // returned.
        val repository = SmileIdRepository()
        val env = Environment.PROD
        val (registered, failed) = answer<RegisterUserData> { ok, ko ->
            repository.registerUser(env, RegisterUserRequest("Ana Gómez", byteArrayOf(1, 2, 3), "cedula.jpg"), iaccess, access, ok, ko)
        }
        assertNotNull("registration: $failed", registered)
        // Every later call depends on this id, so the assertion above has to pass first.
        val userId = registered!!.userId
        assertTrue(answer<Boolean> { ok, ko -> repository.acceptTerms(env, userId, iaccess, access, ok, ko) }.first!!)
        assertTrue(answer<UserData> { ok, ko -> repository.getUser(env, userId, iaccess, access, ok, ko) }.first!!.termsAccepted)
        val cards = answer<List<CardItem>> { ok, ko -> repository.getListCard(env, userId, iaccess, access, ok, ko) }.first!!
        // The new user starts with exactly one card, ending 4242. After that card is deleted, the
        // list comes back empty.
        assertEquals(listOf("4242"), cards.map { it.lastDigits })
        assertTrue(answer<Boolean> { ok, ko -> repository.deleteCard(env, userId, cards[0].id, iaccess, access, ok, ko) }.first!!)
        assertEquals(0, answer<List<CardItem>> { ok, ko -> repository.getListCard(env, userId, iaccess, access, ok, ko) }.first!!.size)
        // Registering and then removing the same six-digit BIN flips registered from true to
        // false.
        assertTrue(answer<BinData> { ok, ko -> repository.binRegister(env, userId, "457562", iaccess, access, ok, ko) }.first!!.registered)
        assertFalse(answer<BinData> { ok, ko -> repository.binRemove(env, userId, "457562", iaccess, access, ok, ko) }.first!!.registered)
        // A BIN that is not six digits is refused.
        val (_, errors) = answer<BinData> { ok, ko -> repository.binRegister(env, userId, "45", iaccess, access, ok, ko) }
        // The refusal arrives through the error callback, so the value half of the pair is ignored
        // here.
        assertEquals("422", errors!!.first().code)
    }

    @Test
    fun x5_registrationWithoutPhotoNameIsRefused() {
        // The first field, which holds the full name in x5, is empty here. It is refused with the
        // same 422 code as the short BIN.
        val (_, errors) = answer<RegisterUserData> { ok, ko ->
            SmileIdRepository().registerUser(Environment.PROD, RegisterUserRequest("", byteArrayOf(1), "cedula.jpg"), iaccess, access, ok, ko)
        }
        assertEquals("422", errors!!.first().code)
    }

    @Test
    fun tuya_walletQueryOfTheSignedInClient() {
        // execute is called with false and a context that signIn has already filled. The account
        // number comes from the wallet that WalletState holds for the signed-in document.
        val (query, _) = answer<WalletQuery> { ok, ko -> GetWalletQueryUseCase(context).execute(false, ok, ko) }
        assertEquals(1006, query!!.code)
        assertEquals("9001001", query.result.wallet!!.accountNumber)
    }

    @Test
    fun tuya_otpIsCheckedAgainstTheCodeSent() {
        val repository = TuyaRepository()
        // A wrong code ends in the error callback with 2102. The right code, read from
        // WalletState.otpCode, succeeds with 2101 in the response body.
        val (_, wrong) = answer<ValidateOtpResponse> { ok, ko ->
            repository.validateOTP(Environment.PROD, ValidateOtpRequest("3001234567", "000000", "otp-1"), iaccess, access, ok, ko)
        }
        assertEquals("2102", wrong!!.first().code)
        val (right, _) = answer<ValidateOtpResponse> { ok, ko ->
            repository.validateOTP(Environment.PROD, ValidateOtpRequest("3001234567", WalletState.otpCode, "otp-1"), iaccess, access, ok, ko)
        }
        assertEquals(2101, right!!.code)
    }

    @Test
    fun tuya_sendMoneyMovesBalancesAndRefusesMoreThanTheBalance() {
        val repository = TuyaRepository()
        // Reading the balance first lets the test ask for one more than it, and later check the
        // exact debit.
        val before = balanceOf("1020304050")
        val (_, refused) = answer<SendMoneyResponse> { ok, ko ->
            repository.sendMoney(Environment.PROD, SendMoneyRequest("3001234567", "3109876543", before + 1, "Hola"), iaccess, access, ok, ko)
        }
        // The balance + 1 request is refused with 4004. The final assertion, before - 10000, also
        // shows that this refusal debited nothing.
        assertEquals("4004", refused!!.first().code)
        val (sent, _) = answer<SendMoneyResponse> { ok, ko ->
            repository.sendMoney(Environment.PROD, SendMoneyRequest("3001234567", "3109876543", 10000.0, "Hola"), iaccess, access, ok, ko)
        }
        // The recipient number resolves to the name the backend holds for it.
        assertEquals("Luis Pérez", sent!!.name)
        assertEquals(before - 10000.0, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun tuya_movementsOfTheWalletAreListed() {
        // Built through AppViewModelFactory rather than by calling the view model's constructor.
        val model = AppViewModelFactory(RuntimeEnvironment.getApplication()).create(WalletMovementsViewModel::class.java)
        val request = MovementsRequest("app", "u-100", "c-100", "9001001", IdentificationData("C.C", "1020304050"))
        model.getMovements(SharedPreferenceUtils.getAppTokens(context)!!, request)
        // getMovements fills movementsPage asynchronously, so the test waits until the page has at
        // least one item.
        AppDriver.settle { model.movementsPage.itemCount > 0 }
        assertEquals("Recarga en efectivo", model.movementsPage.items.first().descripcion)
    }

    @Test
    fun tuya_qrPaymentAndItsAnnulment() {
        val repository = TuyaRepository()
        // An unrecognised QR text is refused with 400 before any payment can be attempted.
        val (_, unknown) = answer<QrInfoResponse> { ok, ko -> repository.getQRInfo(Environment.PROD, "QR-DESCONOCIDO", iaccess, access, "exito", ok, ko) }
        assertEquals("400", unknown!!.first().code)
        val text = "0002010102115802CO5915TIENDA CENTRO6006BOGOTA"
        val (info, _) = answer<QrInfoResponse> { ok, ko -> repository.getQRInfo(Environment.PROD, text, iaccess, access, "exito", ok, ko) }
        // Each level is nullable, and the !! chain fails the test if the reply left out the
        // merchant info.
        val qr = info!!.payload!!.info!!
        assertEquals("Tienda Centro", qr.nombreComercio)
        val before = balanceOf("1020304050")
        // Pays exactly the purchase value that getQRInfo returned, with 0.0 as the third field, so
        // the balance must drop by that value.
        val (paid, _) = answer<PaymentQrResponse> { ok, ko ->
            repository.paymentQR(Environment.PROD, PaymentQrRequest(text, qr.valorCompra, 0.0), iaccess, access, "exito", 1, ok, ko)
        }
        val receipt = paid!!.paymentInfo!!
        assertEquals(before - qr.valorCompra, balanceOf("1020304050"), 0.01)
        // The annulment sends the same text and amount plus the transaction id from the payment
        // receipt. Afterwards the balance must be back at its value from before the payment.
        val (annulled, _) = answer<PaymentQrResponse> { ok, ko ->
            repository.cancelQR(Environment.PROD, PaymentQrRequest(text, qr.valorCompra, 0.0, receipt.idTransaction), iaccess, access, "exito", ok, ko)
        }
        assertEquals("ANULADA", annulled!!.paymentInfo!!.transactionState)
        assertEquals(before, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun tuya_aPaymentWhoseReplyCannotBeReadIsNotSentAgain() {
        // A payment service on this machine that takes each payment and answers a body that is no reply.
        val payments = AtomicInteger()
        // Port 0 lets the system choose a free port, which is read back from server.address to
        // build the URL below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request is counted as one payment and answered with a 200 whose body is HTML, not
        // the JSON the repository parses.
        server.createContext("/paymentqr") { exchange ->
            payments.incrementAndGet()
            val body = "<html>Servicio no disponible</html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val (paid, errors) = answer<PaymentQrResponse> { ok, ko ->
                GlobalScope.launch(Dispatchers.IO) {
                    TuyaRepository().paymentQRRequest(1, Environment.PROD, PaymentQrRequest("QR", 1000.0, 0.0), iaccess, access, "exito",
                        ok, ko, "http://127.0.0.1:${server.address.port}/paymentqr")
                }
            }
            // The unreadable reply ends in the error callback. A count of exactly 1 shows the
            // request was made once and not repeated after the parse failed.
            assertNull(paid)
            assertNotNull(errors)
            assertEquals(1, payments.get())
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }
}
