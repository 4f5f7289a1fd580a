/*
 * Fills the annulment receipt's rows from WalletQRAnulationResultViewModel. rows pairs each
 * WalletReceiptRow with the view model's text for it. Both the observe calls in init and render
 * walk that list, so the pairing is kept in one place.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletQRAnulationResultViewModel

/** Binding of fragment_wallet_qr_anulation_result: the annulled payment's receipt, its rows showing the view model's texts. */
class FragmentWalletQrAnulationResultBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val cardPaymentInfo: View = root.findViewById(R.id.cardPaymentInfo)
    val itemStore = WalletReceiptRow(root.findViewById(R.id.storeRow))
    val itemStoreNumber = WalletReceiptRow(root.findViewById(R.id.storeNumberRow))
    val itemDate = WalletReceiptRow(root.findViewById(R.id.dateRow))
    val itemHour = WalletReceiptRow(root.findViewById(R.id.hourRow))
    val itemApprovalNumber = WalletReceiptRow(root.findViewById(R.id.approvalRow))
    val itemTransactionNumber = WalletReceiptRow(root.findViewById(R.id.transactionRow))
    val itemValue = WalletReceiptRow(root.findViewById(R.id.valueRow))
    val itemTip = WalletReceiptRow(root.findViewById(R.id.tipRow))
    val itemIva = WalletReceiptRow(root.findViewById(R.id.ivaRow))
    val itemInc = WalletReceiptRow(root.findViewById(R.id.incRow))
    val itemTotal = WalletReceiptRow(root.findViewById(R.id.totalRow))
    val ivFinish: View = root.findViewById(R.id.closeButton)
    val downloadLabel: View = root.findViewById(R.id.saveButton)
    val shareLabel: View = root.findViewById(R.id.shareButton)

    var viewModel: WalletQRAnulationResultViewModel? = null
        set(value) { field = value; bindViewModel() }

    /**
     * The list is built anew on every read and is empty while no view model is set. Note the
     * mapping: itemIva shows typeTwoTaxValue and itemInc shows typeOneTaxValue.
     */
    private val rows get() = viewModel?.let {
        listOf(itemStore to it.storeName, itemStoreNumber to it.storeCode, itemDate to it.transactionDate, itemHour to it.transactionHour,
            itemApprovalNumber to it.approvalNumber, itemTransactionNumber to it.transactionNumber, itemValue to it.paymentValue,
            itemTip to it.tipValue, itemIva to it.typeTwoTaxValue, itemInc to it.typeOneTaxValue, itemTotal to it.totalValue)
    }.orEmpty()

    init {
        // There are eleven observe calls, one per pair. Each lambda keeps its own i, because a
        // Kotlin for loop gives each pass a fresh variable, and getOrNull yields null until a view
        // model is set. Adding a pair to rows means raising this bound to match.
        for (i in 0 until 11) observe { rows.getOrNull(i)?.second }
    }

    override fun render() {
        // A row whose text has no value yet is set to empty.
        for ((row, text) in rows) row.value.text = text.value.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletQrAnulationResultBinding(bindingComponent, view)
    }
}
