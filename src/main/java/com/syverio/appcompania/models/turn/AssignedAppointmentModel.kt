/*
 * Describes a user's assignment to an appointment slot, as read-only fields that Gson maps from
 * JSON.
 */
package com.syverio.appcompania.models.turn

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Only attendingSlot is nullable, so callers must handle its absence.
 */
data class AssignedAppointmentModel(
    @SerializedName("user") val user: String,
    @SerializedName("name") val name: String,
    @SerializedName("status") val status: String,
    @SerializedName("appointment_slot_idx") val appointmentSlotIdx: Int,
    @SerializedName("attending_slot") val attendingSlot: Int?,
    @SerializedName("duration") val duration: Int
) : Serializable
