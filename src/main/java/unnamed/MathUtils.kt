package unnamed

/** kotlin.math.round under the name the offer prices use. */
object MathUtils {
    fun round(x: Double): Double = kotlin.math.round(x)
}
