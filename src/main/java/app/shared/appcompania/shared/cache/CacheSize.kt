/*
 * Holds one nullable Sum value, printed by a trimmed multiline toString.
 */
package app.shared.appcompania.shared.cache

data class CacheSize(
  val Sum: Long?
) {
  override fun toString(): String = """
  |CacheSize [
  |  Sum: $Sum
  |]
  """.trimMargin()
}
