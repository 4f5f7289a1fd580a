/*
 * A Gson-mapped, java.io.Serializable record of three icon strings and three text strings, paired
 * as Cumple, NoCumple and Supero, with JSON keys equal to the property names; Gson can still leave
 * these non-null Strings null when a key is absent.
 */
package com.syverio.appcompania.models.healthylife

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IconsSuggestions(
  @SerializedName("iconCumple")var iconCumple: String,
  @SerializedName("iconNoCumple")var iconNoCumple: String,
  @SerializedName("iconSupero")var iconSupero: String,
  @SerializedName("textCumple")var textCumple: String,
  @SerializedName("textNoCumple")var textNoCumple: String,
  @SerializedName("textSupero")var textSupero: String
):Serializable
