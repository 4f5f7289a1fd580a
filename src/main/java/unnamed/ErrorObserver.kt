package unnamed

import android.view.View
import android.app.Activity
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is. Given errorText, it is the maintenance check of an activity: a true
 * value writes the maintenance message into errorText.
 */
class ErrorObserver(
    private val owner: Any,
    private val index: Int = -1,
    private val errorText: androidx.lifecycle.MutableLiveData<String>? = null
) : Observer<Any?> {
    /** The price checker's temporary list: its products' prices changed; onProducts gets them. */
    constructor(onProducts: (List<com.syverio.appcompania.models.lists.ProductDetailLists>) -> Unit) : this(TemporaryListCallback(onProducts))

    override fun onChanged(value: Any?) {
        if (owner is TemporaryListCallback) return owner.accept(value)
        // Family group (24 a failure, 17 a delete asked for, 19 loading, 26 the members).
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onChanged(owner, index, value)
        // Mi descuento's sheets (27 the filter's order, 28 a group past the limit).
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter) return NewMyDiscountSheetEvents.onFilterChanged(owner, index, value)
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountGrouped) return NewMyDiscountSheetEvents.onGroupedChanged(owner, index, value)
        if (errorText != null) {
            if (value == true && owner is Activity) {
                errorText.value = owner.getString(R.string.mantemniendo_mode)
            }
            return
        }
        when (owner) {
            // Healthy-life start: the service cannot start; the user is told and goes back.
            is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeSplashFragment -> (value as? String)?.let {
                android.widget.Toast.makeText(owner.requireContext(), it, android.widget.Toast.LENGTH_LONG).show()
                androidx.navigation.fragment.NavHostFragment.findNavController(owner).popBackStack()
            }
            // New-list form: why the list was not created.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment -> {
                owner.binding.errorText.text = value as? String ?: ""
                owner.binding.errorText.visibility = if (value == null) View.GONE else View.VISIBLE
            }
            // Recovery email: why the email was not accepted, under it.
            is RecoverPasswordEmailFragment -> owner.binding.emailLayout.error = value as? String
            is CreateAccountFragment -> when (index) {
                // Document number.
                0 -> owner.updateSubmitButton()
                // Loading: the submit button takes no taps while a request is running.
                1 -> owner.binding.submitButton.isClickable = value != true
                // Document type: a real change clears the document number.
                2 -> {
                    owner.onCountryChanged(value as? String ?: "")
                    owner.updateSubmitButton()
                }
                // Birth month: the day list follows the month (and year) picked.
                3 -> {
                    owner.birthMonth = value as? String ?: ""
                    owner.hasBirthMonth = owner.birthMonth.isNotEmpty()
                    owner.updateDayDropdown()
                    owner.validateAge()
                    owner.updateSubmitButton()
                }
            }
        }
    }
}
