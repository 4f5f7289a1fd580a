package unnamed

/** Number of Next clicks of one onboarding run, shared by its click listener. */
class OnboardingCounter {
    var count: Int = 0
}
