package unnamed

/** Scrolls the product page to its quantity summary. */
class ScrollToQuantitySummary(private val binding: FragmentMyShoppingPdpBinding, private val id: Int) : Runnable {
    override fun run() {
        binding.scrollView.smoothScrollTo(0, binding.resumeLayout.top)
    }
}
