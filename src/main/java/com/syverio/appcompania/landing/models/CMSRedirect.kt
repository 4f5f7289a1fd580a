/*
 * Holds a deserialized redirect target whose value is a slash-separated path, read as department,
 * category and subcategory segments. getValue trims the stored path in place, while the segment
 * properties split whatever value is stored when they are read.
 */
package com.syverio.appcompania.landing.models

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class CMSRedirect(
    @SerialName("type") val type: String? = null,
    @SerialName("nameToShow") val nameToShow: String? = null,
    @SerialName("value") private var value: String? = null,
    @SerialName("loginRequired") val loginRequired: Boolean? = false,
    @SerialName("containsFood") val containsFood: Boolean? = false,
    @SerialName("containsLicor") val containsLicor: Boolean? = false,
    @SerialName("isTextil") val isTextil: Boolean? = false
) {
    // Strips one leading and one trailing '/' from the stored value.
    fun getValue(): String? {
        // Trimming is written back into value, so "/food/fruit/" becomes "food/fruit" for this and
        // every later read.
        if (!value.isNullOrEmpty() && value!![0] == '/') {
            value = value!!.substring(1)
        }
        if (!value.isNullOrEmpty() && value!![value!!.length - 1] == '/') {
            value = value!!.substring(0, value!!.length - 1)
        }

        return value
    }

    val department: String
        get() {
            value?.let { it ->
                val strings = it.split('/')
                // For "food/fruit" this returns "food"; a value without '/' is returned whole.
                if (strings.size >= 2)
                    return strings[0] as String
            }
            return value ?: ""
        }

    val category: String
        get() {
            value?.let { it ->
                val strings = it.split('/')
                if (strings.size >= 2)
                    return strings[1] as String
            }
            // Below two segments category falls back to the whole value, just as department does.
            return value ?: ""
        }

    val subCategory: String
        get() {
           value?.let {  it ->
               val strings = it.split('/')
               if (strings.size >= 3)
                   return strings[2] as String
           }
           // Empty when value is null or has fewer than three segments.
           return ""
       }

}
