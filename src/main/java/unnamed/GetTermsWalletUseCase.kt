/*
 * getTerms reads the terms document from Firestore and passes its deposit and personal URLs to
 * onResult. acceptTerms sends the client's document and the accepted terms to the wallet service
 * with the stored app tokens and the wallet partner id.
 */
package unnamed

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.firebase.models.wallet.FBTermWallet
import com.syverio.appcompania.models.wallet.TermWallet
import repository.tuya.TuyaRepository

/**
 * The wallet's terms: their pages (Firestore nativeWalletTerms/terms: the rules and the personal
 * data policy) and the client's acceptance of them (acceptterms) with the stored app tokens.
 */
class GetTermsWalletUseCase(val context: Context) {
    val walletService = TuyaRepository()

    fun getTerms(onResult: (TermWallet) -> Unit) {
        // Only a successful read that maps to FBTermWallet calls onResult. A missing document or a
        // failed read calls nothing, so callers get no answer in those cases.
        FirebaseFirestore.getInstance().collection("nativeWalletTerms").document("terms").get()
            .addOnSuccessListener { snapshot ->
                snapshot.toObject(FBTermWallet::class.java)?.let { onResult(TermWallet(it.depositURL, it.personalURL)) }
            }
    }

    fun acceptTerms(documentType: String, documentNumber: String, terms: List<String>,
                    success: (AcceptTermsResponse) -> Unit, failure: (List<ServiceError>) -> Unit) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        // Without stored tokens, failure gets an empty error list and no request is sent.
        if (tokens == null) {
            failure(emptyList())
            return
        }
        walletService.acceptTerms(Environment.PROD, AcceptTermsRequest(documentType, documentNumber, terms),
            tokens.iaccessToken, tokens.accessToken, CreateWalletUseCase.PARTNER_ID, success, failure)
    }
}
