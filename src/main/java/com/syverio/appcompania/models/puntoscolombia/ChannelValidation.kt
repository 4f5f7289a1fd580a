/*
 * Tracks the lock state and mutable round counters for one channel of a given type and data.
 */
package com.syverio.appcompania.models.puntoscolombia

import unnamed.ChannelType

data class ChannelValidation(
    var locked: Boolean,
    val type: ChannelType,
    val data: String,
    var roundAttempts: Int = 0,
    var roundNumber: Int = 0,
) {
    /**
     * Stores address as data and starts both round counters at zero.
     */
    constructor(locked: Boolean, type: ChannelType, address: String) : this(locked, type, address, 0, 0)
}
