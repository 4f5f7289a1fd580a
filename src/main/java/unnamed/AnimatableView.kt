package unnamed

/** A view that animates in when shown and can be put back to its first state. */
interface AnimatableView {
    fun animateIn()
    fun reset()
}
