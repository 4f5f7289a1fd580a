package unnamed

import android.os.CountDownTimer
import com.syverio.appcompania.viewmodels.puntoscolombia.NewPcoViewModel

/**
 * Restarted whenever a code goes out or fails (a wrong code, no network): 5 seconds later the
 * screen's error and network notice are cleared.
 */
class ResendTimer(private val viewModel: NewPcoViewModel) : CountDownTimer(5_000L, 5_000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        viewModel.otpState.value = viewModel.otpState.value.copy(isError = false)
        viewModel.hasNetworkError.value = false
    }
}
