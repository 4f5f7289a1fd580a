package com.syverio.appcompania.models.turn

import java.io.Serializable

import unnamed.zt7

/**
 * attendingSlot is the only nullable property; all the others must be given at construction.
 */
data class AssignedAppointmentModel(
    @zt7("user") val user: String,
    @zt7("name") val name: String,
    @zt7("status") val status: String,
    @zt7("appointment_slot_idx") val appointmentSlotIdx: Int,
    @zt7("attending_slot") val attendingSlot: Int?,
    @zt7("duration") val duration: Int
) : Serializable
