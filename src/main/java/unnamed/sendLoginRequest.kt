package unnamed

import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.LoginWithPasswordViewModel

/**
 * After a password login: opens the user's session with the login's auth cookie, puts the profile
 * into the local order form and opens the home. On failure the screen shows why (J) and drops what
 * was stored of the session (Q).
 */
fun sendLoginRequest(viewModel: LoginWithPasswordViewModel, authRequest: AuthRequest) {
    val app = viewModel.application
    SessionStarter.start(app, authRequest.cookieValue, authRequest.deviceId, { profile ->
        viewModel.updateLocalOrderFormClientProfileDataUseCase.update(app, profile)
        viewModel.isLoading.value = false
        SessionStarter.openHome(app, profile)
    }, { errors ->
        viewModel.isLoading.value = false
        viewModel.J.value = errors.firstOrNull()?.message ?: app.getString(R.string.login_error_session)
        viewModel.Q.value = true
    })
}
