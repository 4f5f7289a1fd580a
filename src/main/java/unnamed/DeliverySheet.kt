package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.R

/**
 * Bottom sheet where the user picks how to receive the purchase before shopping. kind
 * DELIVERY_METHODS (1) offers home delivery and buy-and-collect; kind HIGH_DEMAND (7) warns about
 * high demand. onResult gets RESULT_SHOPPING ("MyShopping") when a method is chosen, or
 * RESULT_MY_DISCOUNT ("my_new_discount") when the sheet was opened for My Discount. Closing the
 * sheet without a choice reports nothing.
 */
class DeliverySheet(val kind: Int, private val onResult: (String) -> Unit) : BottomSheetDialogFragment() {

    /** Set by the lobby when it opens the sheet. */
    var openedFromLobby: Boolean = false

    /**
     * Where the user came from: a deliverymethods_*_navigate value (the option to suggest) or
     * RESULT_MY_DISCOUNT; "" for none.
     */
    var navigationOrigin: String = ""

    /** The method chosen in this sheet, "" until one is chosen. */
    var selectedMethod: String = ""
        private set

    private var resultSent = false

    /** Under the names the list screens use (as DialogFragmentWrapper). */
    var isMenuShown: Boolean
        get() = openedFromLobby
        set(value) { openedFromLobby = value }
    var pendingNavigation: String
        get() = navigationOrigin
        set(value) { navigationOrigin = value }

    fun updateNavigation(origin: String) = updateNavigationOrigin(origin)

    fun updateNavigationOrigin(origin: String) {
        navigationOrigin = origin
        view?.let { highlightSuggestedOption(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_delivery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultSent = false
        val addressOption = view.findViewById<View>(R.id.option_address)
        val storeOption = view.findViewById<View>(R.id.option_store)
        val confirmButton = view.findViewById<View>(R.id.button_deliveryConfirm)
        if (kind == HIGH_DEMAND) {
            view.findViewById<TextView>(R.id.textView_deliveryTitle).setText(R.string.delivery_sheet_high_demand_title)
            view.findViewById<TextView>(R.id.textView_deliveryDescription)
                .setText(R.string.delivery_sheet_high_demand_description)
            addressOption.visibility = View.GONE
            storeOption.visibility = View.GONE
            confirmButton.visibility = View.VISIBLE
            confirmButton.setOnClickListener { sendResult(RESULT_SHOPPING) }
        } else {
            addressOption.setOnClickListener { chooseMethod(getString(R.string.deliverymethods_my_address_navigate)) }
            storeOption.setOnClickListener { chooseMethod(getString(R.string.deliverymethods_buy_and_collect_navigate)) }
            highlightSuggestedOption(view)
        }
        // Closing without a choice reports nothing: callers act only on a chosen method.
        view.findViewById<View>(R.id.button_deliveryClose).setOnClickListener { dismiss() }
    }

    private fun chooseMethod(method: String) {
        selectedMethod = method
        sendResult(if (navigationOrigin == RESULT_MY_DISCOUNT) RESULT_MY_DISCOUNT else RESULT_SHOPPING)
    }

    private fun sendResult(result: String) {
        if (resultSent) return
        resultSent = true
        onResult(result)
    }

    private fun highlightSuggestedOption(view: View) {
        val address = view.findViewById<View>(R.id.option_address)
        val store = view.findViewById<View>(R.id.option_store)
        address.isSelected = navigationOrigin == getString(R.string.deliverymethods_my_address_navigate)
        store.isSelected = navigationOrigin == getString(R.string.deliverymethods_buy_and_collect_navigate)
    }

    companion object {
        const val DELIVERY_METHODS = 1
        const val HIGH_DEMAND = 7
        const val RESULT_SHOPPING = "MyShopping"
        const val RESULT_MY_DISCOUNT = "my_new_discount"
    }
}
