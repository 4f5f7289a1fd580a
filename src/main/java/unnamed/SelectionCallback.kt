package unnamed

/** A three-argument callback: (quantity, categories, then) -> result for the unit-limit checks. */
typealias SelectionCallback<A, B, C, R> = (A, B, C) -> R
