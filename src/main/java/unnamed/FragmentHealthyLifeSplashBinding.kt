/*
 * Holds the splash screen's top bar, wrapped in its own binding, and the progress bar. It observes
 * nothing and overrides no render, so the spinner is shown or hidden by whatever code holds
 * progressBar.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_healthy_life_splash: the top bar and the spinner of the client lookup. */
class FragmentHealthyLifeSplashBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val toolbar = HealthyLifeToolbarBinding(root.findViewById(R.id.toolbar))
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentHealthyLifeSplashBinding(bindingComponent, view)
    }
}
