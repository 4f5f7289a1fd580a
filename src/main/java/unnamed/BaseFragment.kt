package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.AppViewModelFactory

/** Base of the app's fragments: their view models are built by the app's factory. */
abstract class BaseFragment : Fragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(requireActivity().application)
}
