/*
 * Holds the QR payment confirmation screen's summary rows and pay button, and fills them from
 * WalletQRConfirmationViewModel's display texts, read through observe lambdas. Each Row looks up
 * rowTitle and rowValue inside its own row view. render sets only the values, and the pay button
 * and spinner follow isLoading.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_wallet_qr_confirmation: the QR payment's summary rows and "Pagar". */
class FragmentWalletQrConfirmationBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** A summary row: its title and value. */
    class Row(root: View) {
        val title: TextView = root.findViewById(R.id.rowTitle)
        val value: TextView = root.findViewById(R.id.rowValue)
    }

    /**
     * Every row's view holds the same two ids, so each Row must be given its own row view, never
     * the screen root.
     */
    val shopRow = Row(root.findViewById(R.id.shopRow))
    val valueRow = Row(root.findViewById(R.id.valueRow))
    val ivaRow = Row(root.findViewById(R.id.ivaRow))
    val incRow = Row(root.findViewById(R.id.incRow))
    val tipRow = Row(root.findViewById(R.id.tipRow))
    val totalRow = Row(root.findViewById(R.id.totalRow))
    val payButton: Button = root.findViewById(R.id.payButton)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    var viewModel: WalletQRConfirmationViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.storeName }
        observe { viewModel?.amountText }
        observe { viewModel?.taxIvaText }
        observe { viewModel?.taxIncText }
        observe { viewModel?.tipText }
        observe { viewModel?.totalText }
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // With no view model, no view changes.
        val model = viewModel ?: return
        // Each value falls back to an empty string when its LiveData holds none.
        shopRow.value.text = model.storeName.value.orEmpty()
        valueRow.value.text = model.amountText.value.orEmpty()
        ivaRow.value.text = model.taxIvaText.value.orEmpty()
        incRow.value.text = model.taxIncText.value.orEmpty()
        tipRow.value.text = model.tipText.value.orEmpty()
        totalRow.value.text = model.totalText.value.orEmpty()
        // isLoading true shows progress and disables payButton; false or null hides progress and
        // enables the button.
        val loading = model.isLoading.value == true
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        payButton.isEnabled = !loading
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletQrConfirmationBinding(bindingComponent, view)
    }
}
