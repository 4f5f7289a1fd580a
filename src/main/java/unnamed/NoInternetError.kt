package unnamed

/** The error reported to error callbacks when the device has no connection. */
val NoInternetError = ServiceError("NO_INTERNET", "No hay conexi\u00f3n a internet")
