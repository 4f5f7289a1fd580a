package unnamed

/** A tapped lobby banner as analytics reports it: its position in the carousel and its name. */
data class BannerAnalytics(
    val position: Int,
    val name: String
)
