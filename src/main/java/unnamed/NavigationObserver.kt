package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment

/** Observer of the profile's my addresses (owner, index): 0 the option chosen (optionAdapter.liveData), 1 the view model's message. */
class NavigationObserver(private val owner: MyAddressFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) = MyAddressEvents.onNavigation(owner, index, value)
}
