package unnamed

/** The errors the view models report themselves; noNetwork's code is the one they check for ("not network"). */
object ErrorMessages {
    val noNetwork = ServiceError("not network", "No hay conexi\u00f3n a internet")
}
