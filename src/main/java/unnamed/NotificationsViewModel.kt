package unnamed

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R

/**
 * The notifications page: the message shown says whether the app may notify the user (system
 * setting), and that there are no notifications yet when it may.
 */
class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    val message = MutableLiveData<String>()

    init {
        refresh()
    }

    /** Reads the system setting again, e.g. when the user comes back from the settings app. */
    fun refresh() {
        val app = getApplication<Application>()
        val enabled = NotificationManagerCompat.from(app).areNotificationsEnabled()
        message.value = app.getString(
            if (enabled) R.string.notifications_empty else R.string.notifications_disabled
        )
    }
}
