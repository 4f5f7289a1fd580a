package unnamed

/** A stored category path without its leading and trailing '/' ("/Mujer/Ropa/" gives "Mujer/Ropa"). */
fun String.trimSlashes(): String = trim('/')
