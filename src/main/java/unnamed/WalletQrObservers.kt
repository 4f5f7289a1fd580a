package unnamed

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.PaymentInfo
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationAnnulationFragment
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationFragment

// The observers the QR payment summary and the QR annulment give to their view model's values
// (the synthetic observer names the screens use, with the index of the value each one follows).

/** QR summary: 0 the payment is being sent (the button waits), 1 the user's id (nothing to show). */
fun <T> FlagObserver(fragment: WalletQRConfirmationFragment, index: Int): Observer<T> = Observer { value ->
    if (index == 0) fragment.binding.payButton.isEnabled = value != true
}

/** QR summary 28: the payment's receipt, shown on the receipt screen; annulment 27: the annulled one's. */
fun ProfileStateObserver(fragment: WalletQRConfirmationFragment, index: Int): Observer<Any?> = Observer { value ->
    val receipt = value as? PaymentInfo ?: return@Observer
    fragment.findNavController().navigate(R.id.action_walletQRConfirmationFragment_to_walletQRSuccessfulPaymentFragment,
        Bundle().apply { putSerializable("paymentInfo", receipt) })
}

fun ProfileStateObserver(fragment: WalletQRConfirmationAnnulationFragment, index: Int): Observer<Any?> = Observer { value ->
    val receipt = value as? PaymentInfo ?: return@Observer
    fragment.findNavController().navigate(R.id.action_walletQRConfirmationAnnulationFragment_to_walletQRSuccessfulAnnulationFragment,
        Bundle().apply { putSerializable("paymentInfo", receipt) })
}

/** QR summary 22: the service refused the payment (e.g. not enough balance); annulment 21: loading. */
fun ProfileErrorObserver(fragment: WalletQRConfirmationFragment, index: Int): Observer<Any?> = Observer { value ->
    showWalletMessage(fragment, value as? String)
}

fun ProfileErrorObserver(fragment: WalletQRConfirmationAnnulationFragment, index: Int): Observer<Any?> = Observer { value ->
    fragment.binding.progress.visibility = if (value == true) View.VISIBLE else View.GONE
}

/** Annulment 26: the service refused the annulment. */
fun ProfileUserObserver(fragment: WalletQRConfirmationAnnulationFragment, index: Int): Observer<Any?> = Observer { value ->
    showWalletMessage(fragment, value as? String)
}

/** QR summary 23 and annulment 22: nothing further to show. */
fun ProfileAddressObserver(fragment: WalletQRConfirmationFragment, index: Int): Observer<Any?> = Observer { }

fun ProfileAddressObserver(fragment: WalletQRConfirmationAnnulationFragment, index: Int): Observer<Any?> = Observer { }

/** QR summary 19: nothing further to show; annulment 18: the wallet's account number (the binding shows it). */
fun ProfileOrdersObserver(fragment: WalletQRConfirmationFragment, index: Int): Observer<Any?> = Observer { }

fun ProfileOrdersObserver(fragment: WalletQRConfirmationAnnulationFragment, index: Int): Observer<Any?> = Observer { }

/**
 * QR reader 17: the code's check ended; when the service knew the code, its summary opens with the
 * QR's information (the reader's qrInfo, posted right after).
 */
fun ProfileOrdersObserver(fragment: com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment, index: Int): Observer<Any?> =
    Observer { value ->
        if (value != false) return@Observer
        fragment.view?.post {
            val info = fragment.viewModel.qrInfo.value?.payload?.info ?: return@post
            if (!fragment.isAdded) return@post
            fragment.viewModel.qrInfo.value = null
            val qr = com.google.gson.Gson().let { it.fromJson(it.toJson(info), com.syverio.appcompania.models.wallet.QRInfo::class.java) }
            fragment.findNavController().navigate(R.id.action_walletQRCodeReaderFragment_to_walletQRConfirmationFragment,
                WalletQRConfirmationFragmentArgs(qr).toBundle())
        }
    }

private fun showWalletMessage(fragment: androidx.fragment.app.Fragment, message: String?) {
    if (message.isNullOrEmpty() || fragment.context == null) return
    AlertDialog.Builder(fragment.requireContext())
        .setTitle(R.string.text_error)
        .setMessage(message)
        .setPositiveButton(R.string.analytics_element_cerrar, null)
        .show()
}
