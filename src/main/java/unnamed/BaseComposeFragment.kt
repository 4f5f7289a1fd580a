package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.AppViewModelFactory

/** Base of the fragments that draw a Compose screen: their view models are built by the app's factory. */
abstract class BaseComposeFragment : Fragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(requireActivity().application)
}
