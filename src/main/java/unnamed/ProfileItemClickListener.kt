package unnamed

import android.view.View
import com.syverio.appcompania.views.profile.fragments.ProfileFragment

/** Click on an item of a screen's menu: the owner is the screen, index which item. */
class ProfileItemClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Mi descuento's grouped sheet (9 its close button).
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountGrouped) return owner.dismiss()
        when (owner) {
            // Add-to-list sheet: done.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment -> EventObserver.closeSheet(owner)
            // New-list form: save the list with the item (or items) given.
            is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment -> owner.viewModel.createList(owner.binding.textInputListname.text.toString(), owner.item, owner.items)
            // Profile: my addresses, a screen this build does not hold yet.
            is ProfileFragment -> owner.showUnavailableDialog()
        }
    }
}
