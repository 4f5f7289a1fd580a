package unnamed

import android.os.CountDownTimer
import com.syverio.appcompania.viewmodels.puntoscolombia.NewPcoViewModel

/** The wait before a new code may be asked for: counts the view model's timerSeconds down from 60, then stops. */
class OtpTimer(private val viewModel: NewPcoViewModel) : CountDownTimer(60_000L, 1_000L) {
    override fun onTick(millisUntilFinished: Long) {
        viewModel.timerSeconds.value = ((millisUntilFinished + 999) / 1000).toInt()
    }

    override fun onFinish() {
        viewModel.timerSeconds.value = 0
        viewModel.isTimerRunning.value = false
    }
}
