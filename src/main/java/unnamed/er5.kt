package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/** The product page's change-address button (0) and its add-to-list button (1). */
class er5(private val fragment: MyShoppingPDPFragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> openDeliveryMethods(fragment)
            1 -> fragment.addToList()
        }
    }

    companion object {
        /** Opens the delivery-methods menu; the page takes the new address when it closes. */
        fun openDeliveryMethods(fragment: MyShoppingPDPFragment) {
            val menu = MyShoppingDeliveryMethodsBottomMenu(MyShoppingDeliveryMethodsBottomMenu.DELIVERY_METHODS, {
                if (fragment.isAdded) {
                    fragment.binding.addressSelector.cahngeAddress = true
                    fragment.updateAddress()
                }
            })
            menu.show(fragment.requireActivity().supportFragmentManager, "MyShoppingDeliveryMethodsBottomMenu")
        }
    }
}
