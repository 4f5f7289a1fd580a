/*
 * Holds an appointment's slot, branch, line, status, date and hour, which Gson maps from
 * snake_case JSON keys; being Serializable, it can be passed whole.
 */
package com.syverio.appcompania.models.turn

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor and the model
 * can be built with only some fields set.
 */
data class AppointmentModel(
    @SerializedName("slot_display_name") var slot: String = "",
    @SerializedName("slot_idx") var slotId: String = "",
    @SerializedName("custom_branch_id") var branchId: String = "",
    @SerializedName("status") var status: String = "",
    @SerializedName("date") var date: String = "",
    @SerializedName("line_id") var lineId: String = "",
    @SerializedName("branch_name") var branchName: String = "",
    @SerializedName("hour") var hour: String = ""

):Serializable
