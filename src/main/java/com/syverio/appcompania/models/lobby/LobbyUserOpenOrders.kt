/*
 * Pairs an open-orders response with the Calendar time of the next call.
 */
package com.syverio.appcompania.models.lobby

import java.util.Calendar
import unnamed.GetOrdersOpenResponse

data class LobbyUserOpenOrders(
    val getOrdersOpen: GetOrdersOpenResponse,
    val nextCallDate: Calendar
)
