/*
 * Provides a String callback object that ignores its argument and returns Unit.
 */
package repository.profile

internal object ListOrdersCachedFirst : Function1<String, Unit> {
    override fun invoke(it: String) = Unit
}
