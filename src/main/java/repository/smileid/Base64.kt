package repository.smileid

import java.util.Base64

/** The UTF-8 bytes of a text in Base64, so any text fits in a header value. */
@JvmName("encodeBase64Of")
fun encodeBase64ToString(value: String): String = value.encodeBase64ToString()

fun String.encodeBase64ToString(): String = Base64.getEncoder().encodeToString(toByteArray(Charsets.UTF_8))

/** The bytes a Base64 text stands for. */
fun String.decodeBase64ToByteArray(): ByteArray = Base64.getDecoder().decode(this)
