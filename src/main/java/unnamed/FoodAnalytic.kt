package unnamed

/** A food-home analytics event's values (section, tapped highlight or carousel, destination). */
data class FoodAnalytic(
    val section: String,
    val categoryHighlights: String? = null,
    val carrusel: String? = null,
    val destinationCategory: String? = null,
    val origin: String = "app"
)
