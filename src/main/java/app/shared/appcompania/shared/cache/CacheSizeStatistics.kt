/*
 * Carries a per-type Count and a nullable Sum; toString lists type, Count and Sum on separate
 * lines.
 */
package app.shared.appcompania.shared.cache

data class CacheSizeStatistics(
  val type: String,
  val Count: Long,
  val Sum: Long?
) {
  override fun toString(): String = """
  |CacheSizeStatistics [
  |  type: $type
  |  Count: $Count
  |  Sum: $Sum
  |]
  """.trimMargin()
}
