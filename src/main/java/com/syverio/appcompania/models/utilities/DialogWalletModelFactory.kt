package com.syverio.appcompania.models.utilities

import android.graphics.drawable.Drawable

/** A wallet dialog's model under the names the SMS code screen gives its parts. */
fun DialogWalletModel(title: String, subTitle: String, confirmationText: String, icon: Drawable): DialogWalletModel =
    DialogWalletModel(title = title, message = subTitle, buttonConfirmLabel = confirmationText, drawable = icon)
