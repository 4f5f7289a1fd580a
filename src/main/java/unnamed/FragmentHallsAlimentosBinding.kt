/*
 * Shows the halls taken from the view model's home settings. init attaches the adapter and
 * registers homeSettings with the base class's observe. Setting viewModel calls bindViewModel, and
 * render copies the current halls into the adapter. Tapping a hall that has a redirect finds the
 * fragment holding this view and hands the redirect to it.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.HallsAlimentosViewModel
import com.syverio.appcompania.views.myshopping.fragments.HallsAlimentosFragment
import com.syverio.appcompania.views.search.utilities.SearcHeader

/** Binding of fragment_halls_alimentos: the search header and the halls of the view model's settings. */
class FragmentHallsAlimentosBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val constraintLayoutSearch: SearcHeader = root.findViewById(R.id.constraintLayoutSearch)
    val searchButton: View = root.findViewById(R.id.searchButton)
    val recyclerHalls: RecyclerView = root.findViewById(R.id.recyclerHalls)
    /**
     * FragmentManager.findFragment throws IllegalStateException when root is not in a fragment's
     * view, so taps rely on a HallsAlimentosFragment showing this binding. A hall without a
     * redirect does nothing.
     */
    private val hallsAdapter = HallsAdapterAlimentos { hall ->
        hall.redirect?.let { FragmentManager.findFragment<HallsAlimentosFragment>(root).handleRedirect(it) }
    }

    var viewModel: HallsAlimentosViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        recyclerHalls.adapter = hallsAdapter
        // viewModel is still null while init runs; the lambda reads it each time it is run, so it
        // can only yield a LiveData after the setter has stored a model.
        observe { viewModel?.homeSettings }
    }

    override fun render() {
        // The list is cleared to empty when the model, its settings or their halls are missing.
        hallsAdapter.halls = viewModel?.homeSettings?.value?.halls ?: emptyList()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentHallsAlimentosBinding(bindingComponent, view)
    }
}
