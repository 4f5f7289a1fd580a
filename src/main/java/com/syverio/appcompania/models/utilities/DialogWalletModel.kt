/*
 * Carries a title, message and confirm label, plus a drawable that defaults to null.
 */
package com.syverio.appcompania.models.utilities

import android.graphics.drawable.Drawable

data class DialogWalletModel(
    val title: String,
    val message: String,
    val buttonConfirmLabel: String,
    val drawable: Drawable? = null,
)
