package com.syverio.appcompania.views.initialaccess.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.viewmodels.initialaccess.SplashViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.showErrorDialog

/**
 * The launcher: SplashViewModel decides the first screen from the stored tokens and profile. A
 * session opens the home, no session the access screen, and an incomplete profile the access
 * screen in its update flow.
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
        viewModel.loadSession()
    }

    private fun open(intent: Intent) {
        startActivity(intent.putExtras(this.intent))
        finish()
    }
}
