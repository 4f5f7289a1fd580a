package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.R

/**
 * The delivery-method menu, a bottom sheet (the code also names it DialogFragmentWrapper(1),
 * DeliveryMethodsBottomMenu and DeliveryMenuFragment; those callers import it under their name;
 * the fashion list's DialogFragmentWrapper(1) passes it on). Kind DELIVERY_METHODS (1) hosts the
 * delivery-methods screens (graph delivery_methods_navigation: how to receive the order, then my
 * addresses / add / edit address, or buy and pick up and the store choice); those screens reach
 * it as their parent's parent. Kind HIGH_DEMAND (7) warns about high demand. onResult gets
 * "MyShopping" once a delivery method is chosen (or the high-demand warning accepted),
 * "my_new_discount" when the menu was opened for My Discount, and "" when it is closed without a
 * choice.
 */
open class MyShoppingDeliveryMethodsBottomMenu(val kind: Int = DELIVERY_METHODS, private val onResult: (String) -> Unit = {}) : BottomSheetDialogFragment() {

    /** Set by the caller when it opens the menu. */
    var isMenuShown: Boolean = false

    /**
     * The screen to open inside the menu (a deliverymethods_*_navigate value, "AddOrEditAddress",
     * "SelectStore") or RESULT_MY_DISCOUNT; "" for none.
     */
    var pendingNavigation: String = ""

    /** Read by the receive-order screen: where to go on opening. */
    val navigateTo: String get() = pendingNavigation

    /** Whether the chosen method's coverage is checked (read by the screens under several names). */
    var validateCoverage: Boolean = false
    val actionEnabled: Boolean get() = validateCoverage
    val coverageResult: Boolean get() = validateCoverage
    val isCoverageDisabled: Boolean get() = validateCoverage

    /** The menu was opened from the checkout. */
    var isCheckoutFlow: Boolean = false

    /** The store screens start loading. */
    var loadingFlag: Boolean = false
    val buyFlowEnabled: Boolean get() = loadingFlag

    private var resultSent = false

    fun updateNavigation(origin: String) {
        pendingNavigation = origin
    }

    /** Whether the menu offers its options (the healthy-life results ask for them). */
    var showOptions: Boolean = false

    /** The option the menu opens at (a deliverymethods_*_navigate value; "" none): its navigation. */
    var selectedOption: String
        get() = pendingNavigation
        set(value) {
            pendingNavigation = value
        }

    fun selectOption(title: String) {
        selectedOption = title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        if (kind == HIGH_DEMAND) inflater.inflate(R.layout.sheet_delivery, container, false)
        else inflater.inflate(R.layout.bottom_menu_delivery_methods, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultSent = false
        if (kind == HIGH_DEMAND) {
            view.findViewById<TextView>(R.id.textView_deliveryTitle).setText(R.string.delivery_sheet_high_demand_title)
            view.findViewById<TextView>(R.id.textView_deliveryDescription).setText(R.string.delivery_sheet_high_demand_description)
            view.findViewById<View>(R.id.option_address).visibility = View.GONE
            view.findViewById<View>(R.id.option_store).visibility = View.GONE
            val confirmButton = view.findViewById<View>(R.id.button_deliveryConfirm)
            confirmButton.visibility = View.VISIBLE
            confirmButton.setOnClickListener { sendResult(RESULT_SHOPPING) }
            view.findViewById<View>(R.id.button_deliveryClose).setOnClickListener { closeWithMessage("") }
            return
        }
        view.findViewById<View>(R.id.button_deliveryMenuClose).setOnClickListener { closeWithMessage("") }
        if (childFragmentManager.findFragmentById(R.id.deliveryMethodsContainer) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.deliveryMethodsContainer, NavHostFragment.create(R.navigation.delivery_methods_navigation))
                .commitNow()
        }
    }

    /** Title of the screen shown; "" is said by the receive-order screen once the method is chosen. */
    fun setTitle(title: String) {
        view?.findViewById<TextView>(R.id.textView_deliveryMenuTitle)?.text =
            title.ifEmpty { getString(R.string.delivery_sheet_title) }
        if (title.isEmpty()) onAddressUpdated()
    }

    /** Back to the previous screen inside the menu, or closes it from the first one. */
    fun navigateBack() {
        val host = childFragmentManager.findFragmentById(R.id.deliveryMethodsContainer) as? NavHostFragment
        if (host == null || !host.navController.popBackStack()) closeWithMessage("")
    }

    /** Leaves the menu for a tab of the app ("MyShopping"). */
    fun openTab(tab: String) {
        sendResult(tab)
        dismissAllowingStateLoss()
    }

    fun showMessage(message: String) {
        view?.findViewById<TextView>(R.id.textView_deliveryMenuMessage)?.apply {
            text = message
            visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    open fun showSuccessMessage(message: String) = showMessage(message)

    /** The delivery method was chosen: the caller goes on and the menu closes. */
    fun onAddressUpdated() {
        sendResult(if (pendingNavigation == RESULT_MY_DISCOUNT) RESULT_MY_DISCOUNT else RESULT_SHOPPING)
        if (isAdded) dismissAllowingStateLoss()
    }

    /** Closes without a choice (the message, when there is one, is shown first). */
    fun closeWithMessage(message: String) {
        showMessage(message)
        sendResult("")
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult("")
    }

    private fun sendResult(result: String) {
        if (resultSent) return
        resultSent = true
        onResult(result)
    }

    companion object {
        const val DELIVERY_METHODS = 1
        const val HIGH_DEMAND = 7
        const val RESULT_SHOPPING = "MyShopping"
        const val RESULT_MY_DISCOUNT = "my_new_discount"
    }

    /** Closes the menu even after the screen's state was saved (the coupon detail's second try). */
    fun dismissSafely() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
