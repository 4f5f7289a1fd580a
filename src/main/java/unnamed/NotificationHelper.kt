package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R

/**
 * Shows the app's push notifications and hands turn updates (cash_drawer) to the running app.
 */
object NotificationHelper {

    const val CHANNEL_ID = "general"
    private var nextId = 0

    /** The last turn update received while the app runs (the cash_drawer payload). */
    val turnUpdates = MutableLiveData<Bundle>()

    /**
     * Posts a notification whose tap sends [pendingIntent]; with [show] false (e.g. a turn
     * update while the app is in the foreground) nothing is posted.
     */
    fun showNotification(context: Context, title: String?, body: String?, pendingIntent: PendingIntent, show: Boolean) {
        if (!show) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.title_notifications), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_nav_notifications)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            manager.notify(nextId++, notification)
        }
    }

    /** A turn update reaches the running app at once, whether or not a notification is shown. */
    fun handleNotificationBundle(context: Context, bundle: Bundle) {
        turnUpdates.postValue(bundle)
    }
}
