package unnamed

/** The screen tracker under the name some screens use (trackScreenView). */
typealias MatomoTrackerUtils = ScreenTracker
