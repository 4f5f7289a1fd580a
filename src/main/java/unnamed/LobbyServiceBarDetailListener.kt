package unnamed

/** The service bar's details panel as seen by the onboarding tour. */
interface LobbyServiceBarDetailListener {
    /** Height in pixels of the service details panel. */
    fun getDetailHeight(): Int

    /** Called when the tour is dismissed, whether skipped or finished. */
    fun onOnboardingFinished()
}
