package com.syverio.appcompania

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import org.junit.Assert.assertEquals
import java.time.Duration
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import stubs.backend.ProfileState
import unnamed.AppTokens
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile
import java.io.File
import kotlin.coroutines.ContinuationInterceptor

/**
 * Drives the app as a user would under Robolectric: starts the backend stand-in, opens the
 * launcher, follows the activities it starts, waits for the screen to settle, and reads or
 * draws what is visible.
 */
object AppDriver {

    private var backend: BackendStandIn? = null

    /** The backend stand-in, started once per JVM; backend.url points the app at it. */
    fun backend(): BackendStandIn = backend ?: BackendStandIn().also {
        System.setProperty("backend.url", it.start())
        backend = it
    }

    /** Ana's saved addresses as the stand-in's data has them (a-1 the default). */
    fun resetAddresses() {
        backend()
        val data = JsonParser.parseString(File("stubs/backend/data/profile.json").readText()).asJsonObject
        synchronized(ProfileState) {
            ProfileState.addresses["u-100"] = data.getAsJsonObject("addresses").getAsJsonArray("u-100").deepCopy()
        }
    }

    /** Lets the main looper and the app's background requests run until [done] holds or time is up. */
    fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device is online: its active network reaches the internet. */
    fun online() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Compose's UI dispatcher is called again: Robolectric drops the main looper's messages between
     * tests, and a dispatcher left waiting for one of them would run no Compose screen's updates.
     */
    private fun resumeCompose() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /** Opens the launcher and follows the activities started from it; returns the last one. */
    fun launch(intent: Intent? = null): Activity {
        backend()
        online()
        resumeCompose()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.syverio.appcompania", "com.syverio.appcompania.views.initialaccess.activities.SplashActivity")
        intent?.let { launcher.data = it.data; launcher.putExtras(it) }
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        while (true) {
            var next: Intent? = null
            settle { shadowOf(activity).peekNextStartedActivity() != null }
            next = shadowOf(activity).nextStartedActivity ?: break
            val cls = try {
                Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            } catch (e: ClassNotFoundException) {
                lastUnopened = next
                break
            }
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        settle(1000)
        return activity
    }

    /** The last started activity that this build does not hold yet. */
    var lastUnopened: Intent? = null

    /** The texts of the visible views, top to bottom. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val width = if (root.width > 0) root.width else 1080
        val height = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Opens the app with Ana's session saved (tokens and a complete profile): the home. */
    fun launchSignedIn(intent: Intent? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        SharedPreferenceUtils.saveAppTokens(AppTokens("iaccess-ana", "access-ana"), context)
        SharedPreferenceUtils.getPreferences(context).edit().putString("profile", Gson().toJson(UserProfile(
            id = "u-100", firstName = "Ana", lastName = "Gómez", email = "ana@correo.co", phone = "3001234567",
            documentType = "C.C", documentNumber = "1020304050", isDataComplete = true, isVerified = true
        ))).commit()
        return launch(intent)
    }

    /** Opens the app without a session and taps "Hacerlo más tarde" on the access screen: the home as a guest. */
    fun launchGuest(): Activity {
        val access = launch()
        click(access, R.id.thirdButton)
        settle { shadowOf(access).peekNextStartedActivity() != null }
        val next = shadowOf(access).nextStartedActivity ?: return access
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        settle(1000)
        return home
    }

    /** The lobby shown by the home, once its view exists. */
    fun lobby(home: Activity): LobbyFragment {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.fragments.first { it is LobbyFragment } as LobbyFragment
    }

    /** The view with this id's text shown on the activity, after a click on it. */
    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(500)
    }

    /** Taps the row of [list] at [position] once it is laid out (the paused looper's clock moving). */
    fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        settle(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            list.findViewHolderForAdapterPosition(position) != null
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(300)
    }

    /** Signed in as Ana, the lobby's "Billetera" service, then its "Mi billetera" option: the wallet. */
    fun openWallet(): WalletActivity {
        val home = launchSignedIn()
        val lobby = lobby(home)
        settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Billetera" })
        tapItem(lobby.fragmentLobbyBinding.layoutWalletServices.recyclerViewServices, lobby.walletServicesAdapter.items.indexOfFirst { it.name == "Mi billetera" })
        settle { shadowOf(home).peekNextStartedActivity() != null }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(WalletActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(WalletActivity::class.java, started).setup().get()
    }
}
