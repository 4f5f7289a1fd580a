// The wallet home's part of the backend stand-in (stubs/backend/WalletRoutes.kt serves the wallet
// service): while WalletHomeState.queryDown holds, the wallet query answers with the service's
// error, as when the wallet service fails once the wallet's home is open.
package stubs.backend

import com.google.gson.JsonElement

/** The wallet home's stand-in state: tests set it. */
object WalletHomeState {
    @Volatile var queryDown = false
}

fun walletHomeRoutes(backend: BackendStandIn): Map<String, (BackendStandIn.Request) -> Pair<Int, JsonElement>> {
    val walletQuery = walletRoutes(backend).getValue("walletquery")
    return mapOf("walletquery" to { request ->
        if (WalletHomeState.queryDown) 200 to backend.errors("5001", "Servicio de billetera no disponible")
        else walletQuery(request)
    })
}
