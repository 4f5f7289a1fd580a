/*
 * Looks up the profile screen's views once and fills the user's name, email and the orders spinner
 * from a ProfileViewModel. Setting viewModel calls bindViewModel. The lambdas passed to observe in
 * init read viewModel when they run, so they follow a view model that is set after construction.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * Binding of fragment_profile: the user's name and email, the latest orders, the button to all
 * orders, and the menu items (addresses, account, help).
 */
class ProfileBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** A menu item of the profile (an included layout). */
    class Item(val root: View) {
        /**
         * Both names point at the included root, so hiding or showing either one affects the whole
         * item.
         */
        val itemLayout: View = root
        val ordersItem: View = root
        val title: TextView = root.findViewById(R.id.profileItemTitle)
        val subtitle: TextView = root.findViewById(R.id.profileItemSubtitle)
    }

    val userName: TextView = root.findViewById(R.id.profileUserName)
    val userEmail: TextView = root.findViewById(R.id.profileUserEmail)
    val ordersList: RecyclerView = root.findViewById(R.id.ordersList)
    val ordersLoading: ProgressBar = root.findViewById(R.id.ordersLoading)
    val ordersButton: Button = root.findViewById(R.id.ordersButton)
    val addressItem = Item(root.findViewById(R.id.addressItem))
    val accountItem = Item(root.findViewById(R.id.accountItem))
    val helpItem = Item(root.findViewById(R.id.helpItem))

    /**
     * Setting it calls bindViewModel right after the field changes; the observe lambdas read this
     * field when they run.
     */
    var viewModel: ProfileViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * Menu texts are fixed here. The addresses subtitle is left for the profile's address
     * observer, which fills in a count.
     */
    init {
        addressItem.title.setText(R.string.profile_addresses)
        accountItem.title.setText(R.string.profile_account)
        accountItem.subtitle.setText(R.string.profile_account_subtitle)
        helpItem.title.setText(R.string.profile_help)
        helpItem.subtitle.setText(R.string.profile_help_subtitle)
        ordersList.layoutManager = LinearLayoutManager(root.context)
        observe { viewModel?.userLiveData }
        observe { viewModel?.stateLiveData }
    }

    /**
     * Redraws from the values the view model holds right now; a null view model gives empty texts
     * and a hidden spinner.
     */
    override fun render() {
        val user = viewModel?.userLiveData?.value
        // Null name parts are dropped before joining, so a user with only a first name gets no
        // trailing space.
        userName.text = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
        userEmail.text = user?.email.orEmpty()
        // The spinner shows only when the state value is exactly true; false or null hides it.
        ordersLoading.visibility = if (viewModel?.stateLiveData?.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * The only way to build one, since the constructor is private.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = ProfileBinding(bindingComponent, view)
    }
}
