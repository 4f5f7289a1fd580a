/*
 * Builds the linking flow from the view model's states as it draws. One when picks a single main
 * block: a known balance comes first, then a contact lookup in progress, then the step held in
 * uiState. The title, the document line and the network error sit outside that block and show at
 * any step. Taps only call back into the view model (sendOtp) or the callback (onClose).
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syverio.appcompania.R
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import com.syverio.appcompania.models.puntoscolombia.ChannelValidation
import com.syverio.appcompania.models.puntoscolombia.PcoParameterization
import com.syverio.appcompania.viewmodels.puntoscolombia.NewPcoViewModel
import com.syverio.appcompania.views.newpco.fragments.LinkAccountCallback

/**
 * Default accent, used when the parameterization gives no magenta text color.
 */
private val Magenta = Color(0xFFC4007A)

/**
 * Linking the account with Puntos Colombia, as NewPcoViewModel gives it: the user's document, the
 * contact channels to send the code to, the code field with the resend countdown and the errors of
 * otpState, and at the end the balance of the linked account. Texts and colors of the
 * parameterization (pendingResult) replace the defaults when given.
 */
@Composable
fun LinkAccountScreen(viewModel: NewPcoViewModel, callback: LinkAccountCallback) {
    val state = viewModel.uiState.value
    val otpState = viewModel.otpState.value
    // The safe casts turn a missing or differently typed value into null. No parameterization
    // means the default texts and color; no balance means the linking is still under way.
    val settings = viewModel.pendingResult.value as? PcoParameterization
    val balance = viewModel.balance.value as? BalanceNewPco
    val accent = settings?.colorsCompose?.magentaTextColor ?: Magenta
    val body = TextStyle(fontSize = 16.sp)
    val link = TextStyle(fontSize = 16.sp, color = accent, fontWeight = FontWeight.Bold)
    val error = TextStyle(fontSize = 14.sp, color = Color.Red)
    val line = Modifier.fillMaxWidth().padding(vertical = 8.dp)

    // Local composable for the channel choice, used for the first choice and again after a switch
    // is asked for.
    @Composable
    fun channels(channels: List<ChannelValidation>) {
        BasicText(stringResource(R.string.pco_link_choose), line, style = body)
        // Locked channels are not offered. A phone channel shows the SMS text, any other type
        // shows the email text, and each includes the channel's data.
        channels.filter { !it.locked }.forEach { channel ->
            val label = if (channel.type == ChannelType.PHONE) R.string.pco_link_sms else R.string.pco_link_email
            BasicText(stringResource(label, channel.data), line.clickable { viewModel.sendOtp(false, channel) }, style = link)
        }
    }

    Column(Modifier.fillMaxSize().background(Color.White).padding(24.dp)) {
        BasicText(settings?.general?.accountLinkText ?: stringResource(R.string.pco_link_title), line,
            style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, color = accent))
        if (viewModel.documentNumberInput.value.isNotEmpty()) {
            BasicText(stringResource(R.string.pco_link_document, viewModel.documentTypeInput.value, viewModel.documentNumberInput.value), line, style = body)
        }
        when {
            // The order of the branches matters: a balance ends the flow, so it shows even if
            // uiState still holds an earlier step.
            balance != null -> {
                BasicText(stringResource(R.string.pco_link_done), line, style = body)
                BasicText(stringResource(R.string.pco_points, balance.pointsAmount), line, style = TextStyle(fontSize = 28.sp, color = accent))
                BasicText(stringResource(R.string.pco_link_close), line.clickable { callback.onClose() }, style = link)
            }
            viewModel.isLoadingContact.value -> BasicText(stringResource(R.string.pco_link_loading), line, style = body)
            state is UiState.ContactChannels -> channels(state.channels)
            state is UiState.SwitchChannel -> {
                BasicText(stringResource(R.string.pco_link_switch), line, style = error)
                // After a switch, the choices come from the view model's stored contactChannels,
                // not from the state.
                channels(viewModel.contactChannels)
            }
            state is UiState.OtpRequested -> {
                BasicText(stringResource(R.string.pco_link_code_sent, state.type.data), line, style = body)
                // The field keeps at most six digits: typing "12a34567" is filtered to "1234567",
                // then cut to "123456".
                BasicTextField(viewModel.otpInput.value, { typed -> viewModel.otpInput.value = typed.filter(Char::isDigit).take(6) },
                    line.border(1.dp, accent).padding(12.dp), textStyle = TextStyle(fontSize = 24.sp, letterSpacing = 8.sp))
                if (viewModel.isValidating.value) BasicText(stringResource(R.string.pco_link_validating), line, style = body)
                // These messages are separate ifs, so a wrong code and an exhausted round can show
                // together.
                if (otpState.isError) BasicText(stringResource(R.string.pco_link_wrong_code), line, style = error)
                if (otpState.showRoundExhausted) BasicText(stringResource(R.string.pco_link_round_exhausted), line, style = error)
                // While the countdown runs, the resend link stays hidden. Once it stops, the link
                // appears only if otpState allows the action.
                if (viewModel.isTimerRunning.value) {
                    BasicText(stringResource(R.string.pco_link_resend_in, viewModel.timerSeconds.value), line, style = body)
                } else if (otpState.showActionCenter) {
                    // The resend goes to the channel the code was sent to (state.type).
                    BasicText(settings?.otpForwarderCounter?.text ?: stringResource(R.string.pco_link_resend),
                        line.clickable { viewModel.sendOtp(false, state.type) }, style = link)
                }
            }
            // These last error states end at a message with no action. A state that matches no
            // branch shows no main block.
            state is UiState.CustomerNotFound -> BasicText(stringResource(R.string.pco_not_member), line, style = error)
            state is UiState.NoChannelsLeft -> BasicText(stringResource(R.string.pco_link_no_channels), line, style = error)
            state is UiState.GenericError -> BasicText(stringResource(R.string.pco_link_error), line, style = error)
        }
        // Shown under whatever step is displayed, since it sits outside the when.
        if (viewModel.hasNetworkError.value) BasicText(stringResource(R.string.pco_link_no_network), line, style = error)
    }
}
