/*
 * Gives the wallet help screen its menu list and loading spinner. It observes nothing and has no
 * render, so the code holding it fills the list and toggles pbLoad.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** Binding of fragment_wallet_help: the help menu and its loading spinner. */
class FragmentWalletHelpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * The layout manager is set as the binding is built, so the list lays items out vertically as
     * soon as it gets an adapter.
     */
    val helpRecyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.helpRecyclerView).apply {
        layoutManager = LinearLayoutManager(root.context)
    }
    val pbLoad: ProgressBar = root.findViewById(R.id.pbLoad)

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletHelpBinding(bindingComponent, view)
    }
}
