package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment

/** Observer of the profile's my addresses (owner, index): 0 the addresses listed (addressAdapter.items), 1 canSelectAddressLiveData. */
class CoordinatesObserver(private val owner: MyAddressFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) = MyAddressEvents.onCoordinates(owner, index, value)
}
