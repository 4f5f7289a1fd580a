package unnamed

/** A value handed to a binding variable. */
class ValueHolder<T>(val value: T)
