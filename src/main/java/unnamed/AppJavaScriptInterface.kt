package unnamed

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * Registered as "app" in the web views. The order-tracking page's injected script calls it when
 * the user opens the chat or switches between the order's status and detail tabs; each call is
 * logged as an analytics event.
 */
class AppJavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun onChatClicked() = log("chat_pedido")

    @JavascriptInterface
    fun onOrderStatusClicked() = log("estado_pedido")

    @JavascriptInterface
    fun onOrderDetailClicked() = log("detalle_pedido")

    private fun log(eventName: String) {
        FirebaseAnalyticsHelper(context).logEvent(eventName, SCREEN_NAME, FLOW)
    }

    companion object {
        private const val SCREEN_NAME = "SigueTuPedido"
        private const val FLOW = "Pedidos"
    }
}
