/*
 * Bundles an environment and four strings into one immutable value with generated equality.
 */
package repository.mydiscount

import unnamed.Environment

data class RequestParamsDiscount(
    val environment: Environment,
    val iAccessTokenBearer: String,
    val accessToken: String,
    val partnerId: String,
    val vtexSegment: String
)
