/*
 * Three referral button tags, each with a fixed integer from 1 to 3 in referred.
 */
package com.syverio.appcompania.models.wallet

enum class WalletReferredCodeButtonTag(val referred: Int) {
    ADVISER(1),
    INFLUENCER(2),
    PARENT_OR_FRIEND(3)
}
