package unnamed

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.syverio.appcompania.views.myshopping.fragments.HallsAlimentosFragment

/**
 * A textile redirect of the food halls waits for the fashion parametrization; once it has loaded,
 * the fashion home opens (the fashion screens take the redirect from there).
 */
class ParametrizationObserver(
    private val fragment: HallsAlimentosFragment,
    private val redirect: Redirect,
    private val shouldNavigateToPDP: Boolean
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value is UiResult.Loading || value == null || value is UiResult.Error) return
        try {
            fragment.findNavController().navigate(R.id.action_hallsAlimentosFragment_to_fashion_home_fragment)
        } catch (e: Exception) {
            android.util.Log.e("HallsAlimentosFragment", "${redirect.value} (pdp: $shouldNavigateToPDP): $e")
        }
    }
}
