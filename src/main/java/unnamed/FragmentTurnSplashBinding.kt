/*
 * Shows the turn splash's spinner while TurnSplashViewModel's isLoading is true. The observe
 * lambda reads that value through viewModel, and render turns it into the spinner's visibility.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_turn_splash: the spinner shown while the appointment is looked up. */
class FragmentTurnSplashBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    var viewModel: TurnSplashViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // Only an explicit true shows the spinner; false, a null value or no view model hides it
        // with GONE.
        progressBar.visibility = if (viewModel?.isLoading?.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentTurnSplashBinding(bindingComponent, view)
    }
}
