/*
 * Holds the QR payment annulment screen's views and fills them from a
 * WalletQRConfirmationViewModel, the same type the confirmation screen uses. Here the values come
 * from storeName, subtotal, ivaAmount, incAmount, tipAmount, totalAmount, accountNumber and
 * isLoading. Each summary row is an Item looked up inside its own row view, so every row reuses
 * the rowTitle and rowValue ids. render writes only the values, never the titles.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.syverio.appcompania.R

/** Binding of fragment_wallet_qr_anulation: the QR payment to annul, its rows and "Anular pago". */
class FragmentWalletQrAnulationBinding private constructor(root: View) : ViewModelBinding(null, root) {

    /** A summary row: its title and value. */
    class Item(root: View) {
        val titleText: TextView = root.findViewById(R.id.rowTitle)
        val valueText: TextView = root.findViewById(R.id.rowValue)
    }

    /**
     * The same two ids are found once per row; looking them up under each row's own view keeps the
     * six rows apart.
     */
    val shopItem = Item(root.findViewById(R.id.shopRow))
    val valueItem = Item(root.findViewById(R.id.valueRow))
    val ivaItem = Item(root.findViewById(R.id.ivaRow))
    val incItem = Item(root.findViewById(R.id.incRow))
    val tipItem = Item(root.findViewById(R.id.tipRow))
    val totalItem = Item(root.findViewById(R.id.totalRow))
    val accountText: TextView = root.findViewById(R.id.accountText)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    var viewModel: WalletQRConfirmationViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.storeName }
        observe { viewModel?.subtotal }
        observe { viewModel?.ivaAmount }
        observe { viewModel?.incAmount }
        observe { viewModel?.tipAmount }
        observe { viewModel?.totalAmount }
        observe { viewModel?.accountNumber }
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // Without a view model, render does nothing and the rows keep their previous values.
        val model = viewModel ?: return
        shopItem.valueText.text = model.storeName.value.orEmpty()
        valueItem.valueText.text = model.subtotal.value.orEmpty()
        ivaItem.valueText.text = model.ivaAmount.value.orEmpty()
        incItem.valueText.text = model.incAmount.value.orEmpty()
        tipItem.valueText.text = model.tipAmount.value.orEmpty()
        totalItem.valueText.text = model.totalAmount.value.orEmpty()
        accountText.text = model.accountNumber.value.orEmpty()
        // Null loading counts as idle: the spinner is hidden and cancelButton enabled. True shows
        // the spinner and disables cancelButton.
        val loading = model.isLoading.value == true
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        cancelButton.isEnabled = !loading
    }

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            FragmentWalletQrAnulationBinding(inflater.inflate(R.layout.fragment_wallet_qr_anulation, container, attach))
    }
}
