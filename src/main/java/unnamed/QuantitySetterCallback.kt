package unnamed

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragmentDirections
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import io.ktor.client.request.accept

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its values
 * this is.
 */
class QuantitySetterCallback(private val owner: Any, private val index: Int = 0) : Observer<Any?> {
    /** The price checker's temporary list: its products' status changed; onProducts gets them. */
    constructor(onProducts: (List<com.syverio.appcompania.models.lists.ProductDetailLists>) -> Unit) : this(TemporaryListCallback(onProducts), 0)

    override fun onChanged(value: Any?) {
        if (owner is TemporaryListCallback) return owner.accept(value)
        // Family group (24 a failure, 17 a delete asked for, 19 loading, 26 the members).
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onChanged(owner, index, value)
        // Mi descuento's filter sheet (29 the own-card switch).
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter) return NewMyDiscountSheetEvents.onFilterChanged(owner, index, value)
        when (owner) {
            // Healthy-life start: the next screen (welcome, personal data or the analysis).
            is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeSplashFragment ->
                (value as? androidx.navigation.NavDirections)?.let { owner.findNavController().navigate(it) }
            // New-list form: the list with the item was saved; the sheet closes.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment -> if (value == true) EventObserver.closeSheet(owner)
            // Recovery email: the code went out in this login session; the new password comes next.
            is RecoverPasswordEmailFragment -> {
                val session = (value as? Event<*>)?.getContentIfNotHandled() as? String ?: return
                owner.findNavController().navigate(
                    RecoverPasswordEmailFragmentDirections.actionRecoveryEmailFragmentToNewPasswordFragment(session, false)
                )
            }
        }
    }
}
