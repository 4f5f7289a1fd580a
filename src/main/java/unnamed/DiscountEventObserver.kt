package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of Mi descuento events in the lobby (built as (fragment, viewModel, index)):
 * 0 deactivateResult (a coupon was deactivated: told in a toast and the carousel redrawn),
 * 1 discountsError (the coupons could not be had: the Mi descuento banner stands in for them).
 */
class DiscountEventObserver(private val fragment: LobbyFragment, private val viewModel: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        if (content == null || content == false) {
            return
        }
        when (index) {
            0 -> {
                if (content is Result<*> && content.isFailure) return
                fragment.showToast(fragment.getString(R.string.lobby_coupon_deactivated))
                fragment.discountsAdapter.notifyDataSetChanged()
                fragment.updateDiscountCarousel()
            }
            1 -> fragment.showMyDiscountBanner(null, true)
        }
    }
}
