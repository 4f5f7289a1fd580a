/*
 * Turns a slash-separated path into department, category and subcategory, leaving each empty when
 * its segment is missing.
 */
package com.syverio.appcompania.models.myshopping

data class MyShoppingPlpRedirect(val department: String, val category: String, val subCategory: String) {
    companion object {
        fun fromString(value: String): MyShoppingPlpRedirect {
            var department = ""
            var category = ""
            var subCategory = ""

            val redirect = if (!value.isBlank()) {
                // Omit slashes from beginning and ending of string if they exists
                val first = if (value[0] == '/') 1 else 0
                // The length check covers a lone "/": first is 1, so last stays 1 and
                // substring(1,1) gives "". Only one slash is trimmed at each end.
                val last = if (value.length > first && value[value.length - 1] == '/') value.length - 1 else value.length
                value.substring(first, last)
            } else ""

            // Split by '/'
            val listOfRedirects = redirect.split('/')
            // split always returns at least one element, so blank input gives department "".
            // Segments past the third are dropped; "/meat/beef/" gives meat, beef and "".
            if (listOfRedirects.isNotEmpty()) {
                department = listOfRedirects[0]
                if (listOfRedirects.size >= 2) {
                    category = listOfRedirects[1]
                    if (listOfRedirects.size >= 3) {
                        subCategory = listOfRedirects[2]
                    }
                }
            }
            return MyShoppingPlpRedirect(department, category, subCategory)
        }
    }
}
