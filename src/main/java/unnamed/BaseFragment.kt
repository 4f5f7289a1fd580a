package unnamed

import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/**
 * Base of the app's fragments: their view models are built by the app's factory. A layout id
 * given makes it the fragment's view.
 */
abstract class BaseFragment(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId) {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(requireActivity().application)

    /** Whether the screen's actions are enabled (the shopping screens follow the cart's sync). */
    var isEnabled: Boolean? = true

    fun navController(): NavController = findNavController()

    fun navigate(actionId: Int) = findNavController().navigate(actionId)

    /** Shows the fragment of the activity's manager with that id, when one is there. */
    fun switchFragment(fragmentManager: FragmentManager, id: Int) {
        fragmentManager.findFragmentById(id)?.let { fragmentManager.beginTransaction().show(it).commitAllowingStateLoss() }
    }

    fun openBottomSheet(sheet: DialogFragment) = sheet.show(childFragmentManager, sheet.javaClass.simpleName)

    fun View.show() { visibility = View.VISIBLE }
    fun View.hide() { visibility = View.GONE }
    fun View.invisible() { visibility = View.INVISIBLE }
    /** While this screen shows, the home's bottom navigation is hidden. */
    /** A screen with the search header: the header, and what its search and cart lead to. */
    open fun getSearchHeader(): com.syverio.appcompania.views.search.utilities.SearcHeader? = null
    open fun onSearchDismissed() {}
    open fun navigateToOrderForm(orderFormId: String) {}
    fun checkIfViewIsShowing(lifecycle: Lifecycle, homeActivityViewModel: HomeActivityViewModel) =
        BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, false)

    /** An international seller's product: a notice of its shipping terms. */
    fun showInternationalSellerDialog(context: android.content.Context) {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setMessage(com.syverio.appcompania.R.string.fashion_international_seller_message)
            .setPositiveButton(com.syverio.appcompania.R.string.fashion_accept, null).show()
    }

    /** A partner's offer: its description. */
    fun showPartnerOfferDialog(context: android.content.Context, description: String) {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setMessage(description)
            .setPositiveButton(com.syverio.appcompania.R.string.fashion_accept, null).show()
    }

    /** A touch on [view] (outside the form's fields) hides the keyboard. */
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    fun hideKeyboardOnTouch(view: View) {
        view.setOnTouchListener { touched, _ ->
            val keyboard = touched.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            keyboard.hideSoftInputFromWindow(touched.windowToken, 0)
            false
        }
    }

    // lists: what the list screen (ListDetailFragment) asks of its base.
    /** The generic error dialog; [onDismiss] runs when the user closes it. */
    fun showErrorDialog(context: android.content.Context?, onDismiss: () -> Unit) = unnamed.showErrorDialog(context, onDismiss)

    /** Ends the session kept on the device (a failed list load signs the user out). */
    fun onSignOut() = SharedPreferenceUtils.clearSession(requireContext())

    /** A soft code (a service notice by code) that the screen's state carries: shown as a message. */
    open fun onFetchGrisSoft(code: String) {
        android.widget.Toast.makeText(requireContext(), code, android.widget.Toast.LENGTH_SHORT).show()
    }

    // family group
    /** A confirmation (the model's description, confirm and cancel texts) on this screen's context. */
    fun showConfirmDialog(
        iDialogModel: com.syverio.appcompania.models.utilities.ConfirmIDialogModel,
        onAccept: () -> Unit,
        onCancel: () -> Unit
    ): androidx.appcompat.app.AlertDialog = showConfirmDialog(requireContext(), iDialogModel, onAccept, onCancel)

    /** A row that the service does not hold yet (no id) cannot be deleted there: the user is told. */
    fun noCard(context: android.content.Context?, message: String?) {
        context ?: return
        android.widget.Toast.makeText(context, message ?: context.getString(com.syverio.appcompania.R.string.str_healthylife_familygroup_not_saved_yet), android.widget.Toast.LENGTH_LONG).show()
    }

    // delivery: the store and edit-address screens.
    /** Hides the keyboard from this screen's window. */
    fun hideKeyboard() {
        val keyboard = requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        keyboard.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /** A touch on the form's background hides the keyboard. */
    fun setupUi(view: View) = hideKeyboardOnTouch(view)

    // pre-sale: the product page's message.
    /** The kind of message a screen shows. */
    enum class TypeMessage { Success, Error }

    /** A message with one button ([action]), which runs [onAction]; its title when given. */
    fun showMessage(type: TypeMessage, message: String, @androidx.annotation.RawRes animation: Int, title: String?, action: String, onAction: () -> Unit) {
        androidx.appcompat.app.AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(action) { _, _ -> onAction() }.show()
    }
}
