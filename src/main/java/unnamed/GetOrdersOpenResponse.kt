package unnamed

/** OpenOrders under the name the lobby keeps them by (LobbyUserOpenOrders.getOrdersOpen). */
typealias GetOrdersOpenResponse = OpenOrders
