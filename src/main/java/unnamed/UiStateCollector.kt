package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * The home's state: while the coupons load the placeholder shows; once they are there the home's
 * departments, header and coupons are drawn.
 */
class UiStateCollector(private val fragment: NewMyDiscountHomeFragment) : FlowCollector<NewMyDiscountUiState> {
    override suspend fun emit(value: NewMyDiscountUiState) {
        val binding = fragment.binding ?: return
        when (value) {
            is NewMyDiscountUiState.Loading -> {
                binding.shimmer.isLoading = true
                binding.loadingLayout.visibility = View.VISIBLE
            }
            is NewMyDiscountUiState.Content -> {
                binding.shimmer.isLoading = false
                binding.loadingLayout.visibility = View.GONE
                fragment.setupCategories()
                fragment.setupHomeData()
                fragment.updateAdapters()
            }
            else -> binding.loadingLayout.visibility = View.GONE
        }
    }
}
