/*
 * Receives Firebase push messages and turns them into system notifications whose tap opens an
 * activity through an implicit intent action. onMessageReceived drops uninstall-tracking messages
 * and messages without a notification part. It then chooses by click action, then by title, then
 * by data payload. The cash_drawer and turn-system paths also hand a bundle to
 * NotificationHelper.handleNotificationBundle, payloads with a "type" key become a
 * route_notification intent, and everything else goes to showGenericNotification.
 */
package com.syverio.appcompania.services.pushnotifications

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import unnamed.NotificationHelper

class CustomFirebaseMessagingService : FirebaseMessagingService() {

  /**
   * Returns true only when some process whose name equals this app's package name reports
   * IMPORTANCE_FOREGROUND. A null or empty process list gives false, and a secondary process named
   * with a colon suffix never matches.
   */
  fun isAppInForeground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningProcesses = activityManager.runningAppProcesses ?: return false

    if (runningProcesses.isEmpty()) {
      return false
    }

    for (processInfo in runningProcesses) {
      if (processInfo.processName == context.packageName &&
        processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true
      }
    }
    return false
  }

  /**
   * The intent carries only the generic_notification action, with no extras, and NEW_TASK with
   * CLEAR_TASK start the target in a fresh task.
   */
  fun showGenericNotification(notification: RemoteMessage.Notification) {
    val notificationBuilder = Intent("generic_notification").apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    val activityPendingIntent = PendingIntent.getActivity(
      this,
      0,
      notificationBuilder,
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
    )
    NotificationHelper.showNotification(
      this,
      notification.title,
      notification.body,
      activityPendingIntent,
      true
    )
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.d("notificaciones", "entre a on received")
    // Data messages with this key are dropped without a notification; they belong to the uninstall
    // tracking fed by the token passed to AppsFlyer in onNewToken.
    if (remoteMessage.data.containsKey("af-uinstall-tracking")) return

    val notification = remoteMessage.notification
    // Messages without a notification part end here, even when their data would match the route
    // payload below.
    if (notification == null) {
      return
    }

    when {
      // A click action takes priority over the title and data checks. Any value other than
      // cash_drawer matches no inner branch, so that message shows nothing.
      notification.clickAction != null -> {
        when (notification.clickAction) {
          "cash_drawer" -> {
            val data = remoteMessage.data
            val notificationBuilder = Intent("cash_drawer").apply {
              flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val bundle = Bundle()
            val extraMessage = data["slot_display_name"]
            val extraMessage1 = data["slot_idx"]
            val extraMessage2 = data["custom_branch_id"]
            val extraMessage3 = data["status"]
            val extraMessage4 = data["date"]
            val extraMessage5 = data["line_id"]
            val extraMessage6 = data["branch_name"]
            val extraMessage7 = data["hour"]
            // Absent keys read as null and are stored as null extras; the bundle below repeats the
            // same eight values for handleNotificationBundle.
            notificationBuilder.putExtra("slot_display_name", extraMessage)
            notificationBuilder.putExtra("slot_idx", extraMessage1)
            notificationBuilder.putExtra("custom_branch_id", extraMessage2)
            notificationBuilder.putExtra("status", extraMessage3)
            notificationBuilder.putExtra("date", extraMessage4)
            notificationBuilder.putExtra("line_id", extraMessage5)
            notificationBuilder.putExtra("branch_name", extraMessage6)
            notificationBuilder.putExtra("hour", extraMessage7)
            bundle.putString("slot_display_name", extraMessage)
            bundle.putString("slot_idx", extraMessage1)
            bundle.putString("custom_branch_id", extraMessage2)
            bundle.putString("status", extraMessage3)
            bundle.putString("date", extraMessage4)
            bundle.putString("line_id", extraMessage5)
            bundle.putString("branch_name", extraMessage6)
            bundle.putString("hour", extraMessage7)
            // The request code is always 0, so pending intents for the same action match.
            // FLAG_UPDATE_CURRENT replaces the older extras with these.
            val activityPendingIntent = PendingIntent.getActivity(
              this,
              0,
              notificationBuilder,
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The last argument is the negated foreground state, so it is false while the app is
            // visible.
            NotificationHelper.showNotification(
              this,
              notification.title,
              notification.body,
              activityPendingIntent,
              !isAppInForeground(this)
            )
            // Runs after the notification is posted, on every cash_drawer message, whether or not
            // the app is in the foreground.
            NotificationHelper.handleNotificationBundle(this, bundle)
          }
        }
      }
      "Sistema de turnos" == notification.title -> {
        // Reached only with no click action and this exact title. It reuses the cash_drawer action
        // but carries just an empty status.
        val notificationBuilder = Intent("cash_drawer").apply {
          flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val bundle = Bundle()
        val extraMessage3 = ""
        notificationBuilder.putExtra("status", extraMessage3)
        bundle.putSerializable("status", extraMessage3)
        val activityPendingIntent = PendingIntent.getActivity(
          this,
          0,
          notificationBuilder,
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
        )
        NotificationHelper.showNotification(
          this,
          notification.title,
          notification.body,
          activityPendingIntent,
          !isAppInForeground(this)
        )
        NotificationHelper.handleNotificationBundle(this, bundle)
      }
      else -> {
        val data = remoteMessage.data

        if (data.isEmpty()) {
          showGenericNotification(notification)
        } else {
          when {
            // The type key alone selects the route path; the other twelve keys are optional and
            // read as null when missing.
            data.containsKey("type") -> {
              val notificationBuilder = Intent("route_notification").apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
              }
              val extraMessage = data["type"]
              val extraMessage1 = data["posCode"]
              val extraMessage2 = data["category"]
              val extraMessage3 = data["categoryNameToShow"]
              val extraMessage4 = data["department"]
              val extraMessage5 = data["departmentNameToShow"]
              val extraMessage6 = data["subcategory"]
              val extraMessage7 = data["isLicor"]
              val extraMessage8 = data["plu"]
              val extraMessage9 = data["idCollection"]
              val extraMessage10 = data["outOfServiceDescription"]
              val extraMessage11 = data["loginRequired"]
              val extraMessage12 = data["highDemandRequired"]
              notificationBuilder.putExtra("type", extraMessage)
              notificationBuilder.putExtra("posCode", extraMessage1)
              notificationBuilder.putExtra("category", extraMessage2)
              notificationBuilder.putExtra("categoryNameToShow", extraMessage3)
              notificationBuilder.putExtra("department", extraMessage4)
              notificationBuilder.putExtra("departmentNameToShow", extraMessage5)
              notificationBuilder.putExtra("subcategory", extraMessage6)
              notificationBuilder.putExtra("isLicor", extraMessage7)
              notificationBuilder.putExtra("plu", extraMessage8)
              notificationBuilder.putExtra("idCollection", extraMessage9)
              notificationBuilder.putExtra("outOfServiceDescription", extraMessage10)
              notificationBuilder.putExtra("loginRequired", extraMessage11)
              notificationBuilder.putExtra("highDemandRequired", extraMessage12)
              // All these pending intents use request code 0. Because the action differs per path,
              // they stay distinct, but through FLAG_UPDATE_CURRENT a later route message replaces
              // the extras of an earlier pending one.
              val activityPendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationBuilder,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
              )
              // Unlike the cash_drawer path, no bundle goes to handleNotificationBundle and the
              // last argument is always true.
              NotificationHelper.showNotification(
                this,
                notification.title,
                notification.body,
                activityPendingIntent,
                true
              )
            }
            else -> {
              // Data without a type key falls back to the generic notification, which drops the
              // payload.
              showGenericNotification(notification)
            }
          }
        }
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token);
  }
}
