/*
 * Saved payment methods. Absent fields decode to an empty list, and each method gets an empty id
 * and name.
 */
package unnamed

import kotlinx.serialization.Serializable

/** The user's saved payment methods. */
@Serializable
data class PaymentsPage(
    val payments: List<Payment> = emptyList()
) {
    @Serializable
    data class Payment(
        val id: String = "",
        val name: String = "",
        val lastDigits: String? = null
    )
}
