package unnamed

/** A value a Compose screen reads and recomposes on: Compose's State. */
typealias ObservableState<T> = androidx.compose.runtime.State<T>
