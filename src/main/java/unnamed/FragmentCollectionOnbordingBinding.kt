/*
 * Holds the wallet onboarding views. It registers no observers and does not override render, so
 * the fragment drives the pager, the text and the buttons itself.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_collection_onbording: the wallet's onboarding pages, the page's text, next and skip. */
class FragmentCollectionOnbordingBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * The pager view is wrapped in an OnboardingPager at construction, so callers get the wrapper
     * rather than the raw view.
     */
    val pager = OnboardingPager(root.findViewById(R.id.pager))
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val skipButton: Button = root.findViewById(R.id.skipButton)

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentCollectionOnbordingBinding(bindingComponent, view)
    }
}
