package unnamed

/** What the onboarding pages tell their view: the user goes on past the last page, or back. */
interface OnboardingItemListener {
    fun onFinish()
    fun onNext()
    fun onPrevious()
}
