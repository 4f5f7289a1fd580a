/*
 * Builds the parameterization from JSON: Gson fills the parsed fields, then colorsCompose, the
 * only var, is derived from five colors strings passed through ColorUtils.normalizeColor.
 */
package com.syverio.appcompania.models.puntoscolombia

import com.google.gson.Gson
import unnamed.ColorUtils

data class PcoParameterization(
    val general: General?,
    val colors: Colors?,
    val otpForwarderCounter: OtpForwarderCounter?,
    val dataUpdateModal: DataUpdateModal?,
    var colorsCompose: ColorsCompose?
) {

    companion object {
        fun fromJson(json: String): PcoParameterization {
            val data = Gson().fromJson(json, PcoParameterization::class.java)
            // When colors is absent, all five arguments are null, so ColorsCompose gets whatever
            // normalizeColor returns for null.
            data.colorsCompose = ColorsCompose(
                ColorUtils.normalizeColor(data.colors?.whiteTextColor),
                ColorUtils.normalizeColor(data.colors?.magentaTextColor),
                ColorUtils.normalizeColor(data.colors?.magentaButtonColor),
                ColorUtils.normalizeColor(data.colors?.genericPurpleColor),
                ColorUtils.normalizeColor(data.colors?.magentaLinkColor),
            )
            return data
        }
    }

}
