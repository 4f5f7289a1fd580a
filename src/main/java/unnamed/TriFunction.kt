package unnamed

/** kotlin.jvm.functions.Function3 under the name the product list's view model gives it. */
typealias TriFunction<A, B, C, R> = (A, B, C) -> R
