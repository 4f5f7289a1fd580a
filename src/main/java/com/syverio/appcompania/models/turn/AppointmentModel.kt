package com.syverio.appcompania.models.turn

import java.io.Serializable

import unnamed.zt7

/**
 * Every property defaults to an empty string, so Kotlin also generates a no-argument constructor.
 */
data class AppointmentModel(
    @zt7("slot_display_name") var slot: String = "",
    @zt7("slot_idx") var slotId: String = "",
    @zt7("custom_branch_id") var branchId: String = "",
    @zt7("status") var status: String = "",
    @zt7("date") var date: String = "",
    @zt7("line_id") var lineId: String = "",
    @zt7("branch_name") var branchName: String = "",
    @zt7("hour") var hour: String = ""

):Serializable
