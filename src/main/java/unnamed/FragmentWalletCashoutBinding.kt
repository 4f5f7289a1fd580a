/*
 * Holds the cash-out screen's views and fills them from WalletCashoutViewModel. The amount field
 * is tied to the view model's amount through twoWay, while user, response, error and isLoading are
 * read through observe lambdas. render rewrites the balance, the issued code, the error and the
 * button's state from their current values, and leaves the title, icon and description as they
 * are.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/**
 * Binding of fragment_wallet_cashout: the kind of code, the balance, the amount typed, the code
 * issued (or the refusal) and the buttons.
 */
class FragmentWalletCashoutBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val titleText: TextView = root.findViewById(R.id.titleText)
    val typeIcon: ImageView = root.findViewById(R.id.typeIcon)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val cashoutInfo: View = root.findViewById(R.id.cashoutInfo)
    val balanceText: TextView = root.findViewById(R.id.balanceText)
    val amountInput: EditText = root.findViewById(R.id.amountInput)
    val resultText: TextView = root.findViewById(R.id.resultText)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val actionButton: Button = root.findViewById(R.id.actionButton)
    val paymentCodeButton: Button = root.findViewById(R.id.paymentCodeButton)

    var viewModel: WalletCashoutViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        // The lambda returns the amount of whichever view model is set when it is called, and null
        // before one is set.
        twoWay(amountInput, { viewModel?.amount })
        observe { viewModel?.user }
        observe { viewModel?.response }
        observe { viewModel?.error }
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // With no view model, render returns at once and every view keeps what it showed.
        val model = viewModel ?: return
        val context = root.context
        balanceText.text = model.user.value?.data?.availableBalance
            ?.let { context.getString(R.string.wallet_cashout_balance, CurrencyUtils.getFormattedAmount(it)) }.orEmpty()
        // A response fills wallet_cashout_code with its code, its value formatted from valor's
        // string form, and its expiry; with no response the result line is empty.
        resultText.text = model.response.value
            ?.let { context.getString(R.string.wallet_cashout_code, it.codigo, CurrencyUtils.getFormattedAmount(it.valor.toString()), it.vencimiento) }
            .orEmpty()
        errorText.text = model.error.value.orEmpty()
        // Only isLoading exactly true disables the button; null counts as not loading.
        actionButton.isEnabled = model.isLoading.value != true
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletCashoutBinding(bindingComponent, view)
    }
}
