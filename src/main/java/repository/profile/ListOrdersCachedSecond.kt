/*
 * A no-op String callback that discards its argument and returns Unit.
 */
package repository.profile

internal object ListOrdersCachedSecond : Function1<String, Unit> {
    override fun invoke(it: String) = Unit
}
