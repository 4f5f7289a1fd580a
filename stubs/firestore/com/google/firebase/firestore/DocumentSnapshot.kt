// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

/** One document as read at one moment; fields is null when the document does not exist. */
open class DocumentSnapshot internal constructor(
    val id: String,
    internal val fields: Map<String, Any?>?,
) {

    fun exists(): Boolean = fields != null

    /** A fresh copy of the fields on every read, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>?
        get() = fields?.let { Values.normalize(it) as Map<String, Any> }

    fun getString(field: String): String? = typed(field, String::class.java)

    fun getBoolean(field: String): Boolean? = typed(field, Boolean::class.javaObjectType)

    /** Maps the fields onto a class by property name (through Gson); null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { Values.toObject(it, valueType) }

    private fun <T> typed(field: String, type: Class<T>): T? {
        val value = Values.lookup(fields ?: return null, field)
        if (value == null || value === Values.MISSING) return null
        if (!type.isInstance(value)) {
            throw RuntimeException("Field '$field' is not a ${type.name}")
        }
        return type.cast(value)
    }
}
