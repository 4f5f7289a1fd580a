/*
 * Holds one pager page's image, title and description text, all required.
 */
package com.syverio.appcompania.models.wallet

class WalletHowPager(
    val image: String,
    val title: String,
    val description: String
)
