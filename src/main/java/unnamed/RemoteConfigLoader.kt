package unnamed

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Asks Remote Config for the wallet's parameters (where the service is reachable). */
object RemoteConfigLoader {
    fun load(remoteConfig: FirebaseRemoteConfig?, force: Boolean, owner: Any) {
        runCatching { remoteConfig?.fetchAndActivate() }
    }
}
