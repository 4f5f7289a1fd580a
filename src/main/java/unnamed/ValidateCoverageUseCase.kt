package unnamed

/** The arithmetic of the distance to a pickup point: degrees to radians. */
class ValidateCoverageUseCase {
    fun degreesToRadians(degrees: Double): Double = Math.toRadians(degrees)
}
