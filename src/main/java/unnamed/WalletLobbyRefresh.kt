package unnamed

import com.syverio.appcompania.viewmodels.wallet.WalletLobbyViewModel
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// What the wallet's home (WalletLobbyFragment) asks for as it shows: each is started in the view
// model's scope, so it outlives the view.

/** The wallet again (walletquery): its balance. */
suspend fun refreshWalletState(viewModel: WalletLobbyViewModel) = withContext(Dispatchers.Main) {
    viewModel.queryWallet(false)
}

/** The client's last connection (getlastconnection). */
suspend fun refreshLastConnection(viewModel: WalletLobbyViewModel) = withContext(Dispatchers.Main) {
    viewModel.loadLastConnection()
}

/** The home's options. */
suspend fun refreshLobbyOptions(viewModel: WalletLobbyViewModel) = withContext(Dispatchers.Main) {
    viewModel.loadLobbyOptions()
}

/** The dialogs' messages and the send screen's quick amounts. */
suspend fun WalletLobbyViewModel.refreshLobbyMessages() = withContext(Dispatchers.Main) {
    loadLobbyMessages()
}

/**
 * The first load of the home, once, off the main thread: the device's address, which the
 * last-connection requests carry (ip).
 */
suspend fun WalletLobbyViewModel.loadLobbyOnWorker() = withContext(Dispatchers.IO) {
    ip = runCatching {
        NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    }.getOrNull() ?: ""
}
