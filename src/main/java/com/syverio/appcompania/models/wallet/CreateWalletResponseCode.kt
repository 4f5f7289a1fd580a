/*
 * Ties each wallet-creation outcome to a numeric code: 3001–3011 with 3006 absent, plus 504 for
 * timeout.
 */
package com.syverio.appcompania.models.wallet

enum class CreateWalletResponseCode(val code: Int) {
    CREATE_SUCCESS(3001),
    CREATED_ALREADY(3002),
    CREATED_FAILURE(3003),
    UPDATE_DATA(3004),
    CREATED_FAILURE_ERROR(3005),
    LAST_NAME_OR_DATE_UPDATE(3007),
    NOT_VALIDATE_NUMBER_DOCUMENT(3008),
    NOT_COMPLY_WITH_THW_RULES(3009),
    TECHNICAL_ISSUE_A(3010),
    TECHNICAL_ISSUE_B(3011),
    TIME_OUT_ERROR(504)

}
