/*
 * Holds one cache row; toString prints data_ and regionId through contentToString so the byte
 * contents appear, and a null regionId prints as null.
 */
package app.shared.appcompania.shared.cache

data class Cache(
  val id: String,
  val type: String,
  val timestamp: Long,
  val data_: ByteArray,
  val compression: String?,
  val regionId: ByteArray?
) {
  override fun toString(): String = """
  |Cache [
  |  id: $id
  |  type: $type
  |  timestamp: $timestamp
  |  data_: ${data_.contentToString()}
  |  compression: $compression
  |  regionId: ${regionId?.contentToString()}
  |]
  """.trimMargin()
}
