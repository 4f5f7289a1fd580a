package unnamed

import android.content.Context
import repository.tuya.TuyaRepository
import java.util.UUID

/** What the wallet home's last-connection request (getlastconnection) needs. */
class GetLastConnectionUseCase(val context: Context) {
    val securityRepository = WalletPreferences
    val service = TuyaRepository()

    val requestIdProvider = RequestIdProvider()
    val requestDataProvider = RequestDataProvider()

    /** A new id for each request. */
    class RequestIdProvider {
        fun provide(): String = UUID.randomUUID().toString()
    }

    /** The request's data: the device it is sent from (y). */
    class RequestDataProvider {
        fun provide(): RequestData = RequestData(GetDeviceInfoUseCase().execute().second)
    }

    class RequestData(val y: Any)

    interface LastConnectionListener {
        fun onLastConnection(lastConnection: LastConnection)
        fun onErrors(errors: List<ServiceError>)
    }
}
