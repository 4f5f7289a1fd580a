package unnamed

/** A one-shot value for LiveData: Event under the name the discount screens use. */
open class SingleEvent<out T>(content: T) : Event<T>(content)
