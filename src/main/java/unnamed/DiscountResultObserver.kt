package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of Mi descuento results in the lobby (built as (fragment, viewModel, index)):
 * 0 activateResult (a coupon was activated: told in a toast), 1 discountsSummary. Both draw the
 * carousel again.
 */
class DiscountResultObserver(private val fragment: LobbyFragment, private val viewModel: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        if (content == null || content == false || (content is Result<*> && content.isFailure)) {
            return
        }
        if (index == 0) {
            fragment.showToast(fragment.getString(R.string.lobby_coupon_activated))
            fragment.discountsAdapter.notifyDataSetChanged()
        }
        fragment.updateDiscountCarousel()
    }
}
