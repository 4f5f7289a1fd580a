package unnamed

import android.content.Context
import java.util.Date
import repository.content.ContentRepository

/** The clock of the price checker: the server's time (asked once through GetDateUseCase) or, until then, the device's. */
class GlobalTimeUseCase(private val context: Context) {

    /** Asks the server for its time; the answer sets the offset currentTime adds. */
    fun getApiGlobalTime() = GetDateUseCase(ContentRepository(), context).invoke(object : GetDateUseCase.Callback {
        override fun onDateReceived(datePair: Pair<Date, Long>) {}
        override fun onError(errors: List<ServiceError>) {}
    })

    fun currentTime(): Long? = System.currentTimeMillis() + serverTimeOffset
}
