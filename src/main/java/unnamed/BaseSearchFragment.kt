package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.search.utilities.SearcHeader

/**
 * Base of a shopping screen with the search header: the header's search opens the screen's
 * search, the cart (the activity's) its cart; the activity's shared model holds the header's
 * state, shown while the screen is on.
 */
abstract class BaseSearchFragment : BaseFragment() {
    private val cartModel: CartViewModel by activityViewModels { AppViewModelFactory(requireActivity().application) }
    private val sharedModel: HomeActivityViewModel by activityViewModels()

    fun cartViewModel(): CartViewModel = cartModel

    fun sharedViewModel(): HomeActivityViewModel = sharedModel

    abstract fun openSearch()

    abstract fun openCart(orderFormId: String)

    abstract fun onHeaderAction()

    abstract fun provideSearchHeader(): SearcHeader

    override fun getSearchHeader(): SearcHeader? = provideSearchHeader()

    override fun navigateToOrderForm(orderFormId: String) = openCart(orderFormId)

    fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        provideSearchHeader().mBinding?.searchField?.apply {
            isFocusable = false
            setOnClickListener { openSearch() }
        }
        sharedViewModel().headerState.setValue(true)
    }
}
