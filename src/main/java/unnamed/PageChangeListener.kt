/*
 * On each page change of the onboarding pager, shows the selected WalletOnBoarding page's text
 * through the fragment and sets the buttons for whether it is the last page.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.WalletOnBoarding
import com.syverio.appcompania.views.wallet.fragment.onboarding.OnboardingFragment

/** The wallet onboarding's page turned: its text is shown, and the last page's button reads "Empezar". */
class PageChangeListener(private val fragment: OnboardingFragment, private val binding: FragmentCollectionOnbordingBinding) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val adapter = binding.pager.adapter as? OnboardingAdapter ?: return
        val page = adapter.items.getOrNull(position) as? WalletOnBoarding ?: return
        fragment.setPageDescription(page.text.orEmpty())
        // With 4 pages, position 3 is last: the next button gets the start text and skip turns
        // INVISIBLE, which keeps its space in the layout.
        val last = position == adapter.itemCount - 1
        binding.nextButton.setText(if (last) R.string.text_wallet_onboarding_start else R.string.text_wallet_onboarding_next)
        binding.skipButton.visibility = if (last) android.view.View.INVISIBLE else android.view.View.VISIBLE
    }
}
