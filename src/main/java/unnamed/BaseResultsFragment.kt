package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.AppViewModelFactory

/** Base of the healthy-life results: its view models are built by the app's factory. */
abstract class BaseResultsFragment : Fragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(requireActivity().application)
}
