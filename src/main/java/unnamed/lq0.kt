package unnamed

/** Scrolls the product page to its quantity summary. */
class lq0(private val binding: FragmentMyShoppingPdpBinding, private val id: Int) : Runnable {
    override fun run() {
        binding.scrollView.smoothScrollTo(0, binding.resumeLayout.top)
    }
}
