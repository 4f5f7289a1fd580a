package unnamed

import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * A textile redirect of the food home waits for the fashion categories; once they are there the
 * fashion home opens (the fashion screens take the redirect from there).
 */
class TextileRedirectObserver(
    private val fragment: MyShoppingAlimentosFragment,
    private val redirect: Redirect,
    private val fromHome: Boolean
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value == null || !fragment.isAdded) return
        NavHostFragment.findNavController(fragment).navigate(androidx.navigation.ActionOnlyNavDirections(com.syverio.appcompania.R.id.action_myShoppingHomeFragment2_to_fashion_home_fragment))
    }
}
