package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel

/**
 * Binding of fragment_wallet_send_completed: the money-sent receipt. Its rows show the view
 * model's texts: the account (amountInput, the formatted number), the holder (numberInput), the
 * date (formattedNumber), the hour (formattedAmount) and the value (amountText).
 */
class FragmentWalletSendCompletedBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val numberAccountRow = WalletReceiptRow(root.findViewById(R.id.numberAccountRow))
    val referenceRow = WalletReceiptRow(root.findViewById(R.id.referenceRow))
    val dateRow = WalletReceiptRow(root.findViewById(R.id.dateRow))
    val hourRow = WalletReceiptRow(root.findViewById(R.id.hourRow))
    val valueRow = WalletReceiptRow(root.findViewById(R.id.valueRow))
    val shareButton: View = root.findViewById(R.id.shareButton)
    val doneButton: View = root.findViewById(R.id.doneButton)
    val captureButton: View = root.findViewById(R.id.captureButton)

    // The rows are shown again once the view is attached, as a generated binding rebinds on the next
    // frame: the fragment fills them in onViewCreated, after setting the view model.
    var viewModel: WalletSendViewModel? = null
        set(value) { field = value; bindViewModel(); root.post { executeBindings() } }

    private val rows get() = viewModel?.let {
        listOf(numberAccountRow to it.amountInput, referenceRow to it.numberInput, dateRow to it.formattedNumber,
            hourRow to it.formattedAmount, valueRow to it.amountText)
    }.orEmpty()

    init {
        for (i in 0 until 5) observe { rows.getOrNull(i)?.second }
    }

    override fun render() {
        for ((row, text) in rows) row.value.text = text.value.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletSendCompletedBinding(bindingComponent, view)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.fragment_wallet_send_completed, parent, attach), null)
    }
}
