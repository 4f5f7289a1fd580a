package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.home.WalletQueryResponseCode
import com.syverio.appcompania.models.wallet.GenerateOTPResponseCode
import com.syverio.appcompania.models.wallet.OTPGenerated
import com.syverio.appcompania.models.wallet.OTPValidated
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment

/**
 * The wallet SMS code screen's observers (the shared Profile* observers hand their OTP owner
 * here). ProfileErrorObserver 19 the code typed: the line back to normal; ProfileUserObserver 24
 * loading; ProfileStateObserver 26 the code sent (or why not); ProfileAddressObserver 19 the code
 * checked: a right code opens the wallet (its home, or the personal data when it is being
 * created), a wrong one paints the line red and says so.
 */
object OtpWalletEvents {

    fun onErrorObserver(fragment: OTPWalletFragment, index: Int, value: Any?) {
        if (index == 19) {
            fragment.setPinLineColor(true)
            fragment.binding.errorText.visibility = View.GONE
        }
    }

    fun onUserObserver(fragment: OTPWalletFragment, index: Int, value: Any?) {
        val activity = fragment.activity as? WalletActivity ?: return
        if (index == 24) { if (value == true) activity.showDialog() else activity.dismissDialog() }
    }

    fun onStateObserver(fragment: OTPWalletFragment, index: Int, value: Any?) {
        val generated = value as? OTPGenerated ?: return
        if (index != 26) return
        when (generated.code) {
            GenerateOTPResponseCode.SMS_SUCCESS.code, GenerateOTPResponseCode.SMS_AND_EMAIL_SUCCESS.code,
            GenerateOTPResponseCode.SMS_EMAIL_SUCCESS.code, 0 -> Unit
            else -> fragment.showDifficultyDialog()
        }
    }

    fun onAddressObserver(fragment: OTPWalletFragment, index: Int, value: Any?) {
        val result = value as? OTPValidated ?: return
        if (index != 19 || !fragment.isAdded) return
        val activity = fragment.activity as? WalletActivity ?: return
        when {
            result.isValidate -> {
                result.msgError.toLongOrNull()?.let { activity.startSessionExpiry((it / 60_000).toString()) }
                val next = if (activity.walletResponseCode == WalletQueryResponseCode.WITH_WALLET.code) R.id.walletLobbyFragment
                else R.id.personalInfoFragment
                fragment.findNavController().navigate(next)
            }
            result.hasError -> {
                fragment.binding.errorText.text = result.msgError
                fragment.binding.errorText.visibility = View.VISIBLE
            }
            !result.isExpired -> {
                fragment.setPinLineColor(false)
                fragment.binding.errorText.setText(R.string.text_wallet_otp_incorrect)
                fragment.binding.errorText.visibility = View.VISIBLE
            }
        }
    }
}
