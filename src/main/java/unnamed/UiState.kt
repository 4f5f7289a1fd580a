package unnamed

import com.syverio.appcompania.models.puntoscolombia.ChannelValidation

/** What the Puntos Colombia link screen shows: the contact channels, the code sent, or how it ended. */
sealed class UiState {
    object Idle : UiState()
    data class Navigate(val navigation: UiState) : UiState()
    data class ContactChannels(val channels: List<ChannelValidation>) : UiState()
    data class SwitchChannel(val channel: ChannelValidation) : UiState()
    object NoChannelsLeft : UiState()
    data class CustomerNotFound(val documentNumber: String) : UiState()
    object GenericError : UiState()
    data class OtpRequested(val type: ChannelValidation, val useCardAsMethod: Boolean) : UiState()
}
