package unnamed

import android.view.View
import android.widget.TextView
import com.syverio.appcompania.R

/**
 * A row of the wallet's receipts (item_wallet_receipt_row): its caption and its value, under the
 * names each receipt's binding gives them.
 */
class WalletReceiptRow(val root: View) {
    val label: TextView = root.findViewById(R.id.rowLabel)
    val value: TextView = root.findViewById(R.id.rowValue)
    val titleText: TextView get() = label
    val valueText: TextView get() = value
    val tvwTittleQrItem: TextView get() = label
    val tvwInfoQrItem: TextView get() = value
}
