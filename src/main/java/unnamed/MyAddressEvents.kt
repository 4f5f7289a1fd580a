package unnamed

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment

/**
 * What the profile's my-addresses screen does for its index-dispatched observers and listeners
 * (LoadingStateObserver, CoordinatesObserver, NavigationObserver, TextObserver, SelectionObserver,
 * AddressClickListener), by the index each is given.
 */
object MyAddressEvents {

    private fun list(owner: MyAddressFragment): RecyclerView = owner.binding.root.findViewById(R.id.recyclerView_myAddress)

    private fun options(owner: MyAddressFragment): RecyclerView = owner.binding.root.findViewById(R.id.recyclerView_myAddressOptions)

    /** 1 loading (the panel shows; once loaded, the addresses are listed), 0 whether there are none. */
    fun onLoadingState(owner: MyAddressFragment, index: Int, value: Boolean?) {
        if (owner.view == null) return
        when (index) {
            1 -> {
                owner.binding.progress.layout.visibility = if (value == true) View.VISIBLE else View.GONE
                if (value == false) owner.addressAdapter.update(addresses(owner))
            }
            0 -> owner.binding.root.findViewById<View>(R.id.textView_myAddressEmpty).visibility =
                if (value == true) View.VISIBLE else View.GONE
        }
    }

    /** The default address (the delivery address the load chose) first, then the others. */
    private fun addresses(owner: MyAddressFragment): List<Address> {
        val chosen = SharedPreferenceUtils.getDeliveryMethodsModel(owner.requireContext())?.takeIf { it.type == "DO" }?.address
            ?.takeIf { it.isDefault == true }
        val others = owner.viewModel.addressListLiveData.value ?: arrayListOf()
        return listOfNotNull(chosen) + others.filter { it.id != chosen?.id }
    }

    /** 0 the addresses listed (the list takes its adapter), 1 whether they can be tapped. */
    fun onCoordinates(owner: MyAddressFragment, index: Int, value: Any?) {
        if (owner.view == null) return
        when (index) {
            0 -> attach(list(owner), owner.addressAdapter)
            1 -> list(owner).isEnabled = value != false
        }
    }

    private fun attach(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        if (view.adapter === adapter) return
        view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = adapter
    }

    /**
     * 0 an address tapped (its options are offered), 1 the store type (nothing shown), 2 an error:
     * told when it answers the delete the user asked (addressSelected); the load's own session
     * refresh failing is not the user's doing and stays silent, as on the delivery menu's list.
     */
    fun onText(owner: MyAddressFragment, index: Int, value: Any?) {
        if (owner.view == null) return
        when (index) {
            0 -> if (value != null) owner.optionAdapter.update(listOf(
                owner.getString(R.string.my_address_option_edit), owner.getString(R.string.my_address_option_delete)
            ))
            2 -> if (value == true && owner.addressSelected) {
                owner.addressSelected = false
                owner.showSnackbar(owner.getString(R.string.my_address_error))
            }
        }
    }

    /** 0 the options offered (shown when there are some), 1 navigation asked (nothing to choose here). */
    fun onSelection(owner: MyAddressFragment, index: Int, value: Any?) {
        if (owner.view == null || index != 0) return
        val view = options(owner)
        attach(view, owner.optionAdapter)
        view.visibility = if ((value as? List<*>).isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** 0 an option chosen for the tapped address (0 edit, 1 delete), 1 a message of the view model. */
    fun onNavigation(owner: MyAddressFragment, index: Int, value: Any?) {
        if (owner.view == null) return
        when (index) {
            0 -> {
                val position = value as? Int ?: return
                val address = owner.addressAdapter.liveData.value ?: return
                owner.optionAdapter.update(emptyList())
                owner.optionAdapter.liveData.value = null
                if (position == 0) owner.showEditAddress(MyAddressItem.of(address))
                else {
                    owner.viewModel.addressToDeleteLiveData.value = address
                    owner.addressSelected = true
                    owner.showDeleteConfirmation()
                }
            }
            1 -> (value as? String)?.takeIf { it.isNotEmpty() }?.let { owner.showSnackbar(it) }
        }
    }

    /** 10 the add button: the create menu opens (once). */
    fun onClick(owner: MyAddressFragment, index: Int) {
        if (index == 10 && !owner.createAddressBottomMenu.isAdded) {
            owner.createAddressBottomMenu.show(owner.requireActivity().supportFragmentManager, "MyAddressCreateAddressBottomMenu")
        }
    }
}
