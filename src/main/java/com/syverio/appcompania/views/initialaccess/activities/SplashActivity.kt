package com.syverio.appcompania.views.initialaccess.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.viewmodels.initialaccess.SplashViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.showErrorDialog

/**
 * The launcher: SplashViewModel decides the first screen from the stored tokens and profile. A
 * session opens the home, no session the access screen, and an incomplete profile the access
 * screen in its update flow. A web link of the store it was opened with is left as the deep link
 * the lobby follows once loaded, an order-tracking link as the link the screens track.
 */
class SplashActivity : AppCompatActivity() {

    private val viewModel: SplashViewModel by viewModels { AppViewModelFactory(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.sessionLiveData.observe(this) { hasSession ->
            if (hasSession) open(Intent(this, MainActivity::class.java)) else open(Intent(this, AuthenticationActivity::class.java))
        }
        viewModel.profileIncompleteLiveData.observe(this) { incomplete ->
            if (incomplete) open(Intent(this, AuthenticationActivity::class.java).putExtra("update", true))
        }
        viewModel.errorLiveData.observe(this) { failed ->
            if (failed) showErrorDialog(this) { viewModel.loadSession() }
        }
        saveWebLink(intent.data)
        saveTrackingLink(intent.data)
        viewModel.loadSession()
    }

    /**
     * A product path (/name-plu/p) becomes a "pdp" deep link with its plu; a category path with a
     * "map" query a "plp" one with its department, category and subcategory (a lone department a
     * "department" one). Other links are ignored.
     */
    private fun saveWebLink(data: Uri?) {
        val segments = data?.pathSegments ?: return
        val params = if (viewModel.hasSecondSegmentP(segments)) {
            mapOf("route" to "pdp", "plu" to segments[0].substringAfterLast('-'))
        } else if (viewModel.hasMapQuery(segments, data)) {
            val names = segments.map { viewModel.removeDiacritics(it) }
            val nameToShow = names.last().replace('-', ' ').replaceFirstChar { it.uppercase() }
            if (names.size == 1) {
                mapOf("route" to "department", "department" to names[0], "departmentNameToShow" to nameToShow)
            } else {
                mapOf(
                    "route" to "plp", "department" to names[0], "category" to names[1],
                    "subcategory" to names.getOrElse(2) { "" }, "categoryNameToShow" to nameToShow
                )
            }
        } else {
            return
        }
        getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            .putString("deepLinkData", Gson().toJson(params)).apply()
    }

    /**
     * An order-tracking link (one that carries orderId) is kept as "url_data" and the screen opened
     * is told so ("isOpenWithDirectLink"): the access screen opens it in the web view, the order
     * list that order's detail and its tracking.
     */
    private fun saveTrackingLink(data: Uri?) {
        if (data?.getQueryParameter("orderId") == null) return
        getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("url_data", data.toString()).apply()
        intent.putExtra("isOpenWithDirectLink", true)
    }

    private fun open(intent: Intent) {
        startActivity(intent.putExtras(this.intent))
        finish()
    }
}
