package unnamed

/** What the wallet's dialogs ask of the activity: calling the support line of a city. */
interface WalletCallbacks {
    fun callPhone(phone: String, nameCity: String)
}
