/*
 * Draws the floating help button as a Compose layer over the lobby, fed by the view model's
 * floatingState LiveData. A LiveData observer copies each event's help into remembered Compose
 * state, which triggers recomposition. The composable then draws the button from that state, or
 * draws nothing at all.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.lobby.LobbyFloatingHelp
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * The layer over the whole lobby: the floating help button at its lower end, shown while the
 * lobby's parametrization makes it visible; a tap follows its redirect.
 */
@Composable
fun LobbyComposeEntry(fragment: LobbyFragment) {
    val viewModel = fragment.lobbyViewModel
    // Kept across recompositions. It starts null, so nothing shows until floatingState delivers a
    // Visible state.
    val help = remember { mutableStateOf<LobbyFloatingHelp?>(null) }
    DisposableEffect(viewModel) {
        // Any state other than Visible, or a help whose visible flag is not true, yields null and
        // hides the button. The event is read with peekContent, not getContentIfNotHandled.
        val observer = Observer<Event<FloatingHelpButtonState>> { event ->
            help.value = (event.peekContent() as? FloatingHelpButtonState.Visible)?.floatingHelp?.takeIf { it.visible == true }
        }
        viewModel.floatingState.observeForever(observer)
        // observeForever is tied to no lifecycle, so this removal is what stops the observer. It
        // runs when the layer leaves composition or when the viewModel key changes.
        onDispose { viewModel.floatingState.removeObserver(observer) }
    }
    val floatingHelp = help.value ?: return
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomEnd) {
        BasicText(
            floatingHelp.name,
            Modifier
                .background(Color(0xFF2D2D2D), RoundedCornerShape(24.dp))
                .clickable { fragment.handleRedirectTapped(floatingHelp.redirect, false) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = TextStyle(color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        )
    }
}
