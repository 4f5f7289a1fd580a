package unnamed

import android.view.View
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment

/** A click of the profile's my addresses (owner, index): 10 the add button opens the create menu. */
class AddressClickListener(private val owner: MyAddressFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = MyAddressEvents.onClick(owner, index)
}
