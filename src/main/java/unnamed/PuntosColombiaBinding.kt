/*
 * Fills the points screen from the view model's latest PointDataModel each time render runs.
 * Setting viewModel calls the base's bindViewModel, and init passes stateLiveData to the base's
 * observe. An error state swaps the points line for the not-a-member text.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/**
 * Binding of fragment_puntos_colombia: the points, their update and expiry from the view model's
 * state (or the not-a-member text), and the carousel.
 */
class PuntosColombiaBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    class Header(root: View) {
        val backButton: View = root.findViewById(R.id.pcoBackButton)
    }

    val header = Header(root)
    val recycler: CarouselRecyclerView = root.findViewById(R.id.pcoRecycler)
    val pointsText: TextView = root.findViewById(R.id.pcoPointsText)
    val updateText: TextView = root.findViewById(R.id.pcoUpdateText)
    val expiringText: TextView = root.findViewById(R.id.pcoExpiringText)

    var viewModel: PuntosColombiaViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.stateLiveData }
    }

    override fun render() {
        // Nothing is drawn until a view model is set and holds a state; until then the texts keep
        // what they had.
        val state = viewModel?.stateLiveData?.value ?: return
        val context = root.context
        if (state.isError) {
            pointsText.text = context.getString(R.string.pco_not_member)
            // Cleared so an update line from an earlier success does not stay beside the
            // not-a-member text.
            updateText.text = ""
            expiringText.text = ""
        } else {
            pointsText.text = context.getString(R.string.pco_points, state.points)
            updateText.text = context.getString(R.string.pco_updated, state.updateDate)
            expiringText.text = context.getString(R.string.pco_expiring, state.expiringPoints, state.expirationDate)
        }
    }

    companion object {
        /**
         * The only way to build it, since the constructor is private.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = PuntosColombiaBinding(bindingComponent, view)
    }
}
