/*
 * Pairs a nullable Sum with its type string, printed by a multiline toString.
 */
package app.shared.appcompania.shared.cache

data class CacheSizeByType(
  val Sum: Long?,
  val type: String
) {
  override fun toString(): String = """
  |CacheSizeByType [
  |  Sum: $Sum
  |  type: $type
  |]
  """.trimMargin()
}
