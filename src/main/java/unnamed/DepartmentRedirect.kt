package unnamed

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment
import kotlinx.coroutines.CoroutineScope

/** A redirect to a department: its categories open. */
fun DepartmentRedirect(department: String, fragment: MyShoppingPLPFragment, nameToShow: String): suspend CoroutineScope.() -> Unit = {
    fragment.findNavController().navigate(
        R.id.action_myShoppingPLPFragment2_to_myShoppingCategoriesFragment2,
        bundleOf("department" to department, "nameToShow" to nameToShow)
    )
}
