/*
 * Holds one step of the discount onboarding: its number, an optional title and description, and a
 * plain and a blurred image, all mutable and defaulted.
 */
package com.syverio.appcompania.models.newmydiscount

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName

data class DiscountOnboardingItem(
    @SerializedName("step")
    var step: Int = 0,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("description")
    var description: String? = "",
    @SerializedName("image")
    var image: Drawable? = null,
    @SerializedName("imageBlur")
    var imageBlur: Drawable? = null
)
