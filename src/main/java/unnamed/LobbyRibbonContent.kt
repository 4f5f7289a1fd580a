/*
 * Shows the lobby's ribbon only while the view model's showRibbon is true, drawing one full-width
 * band per listRibbon section that has data and routing each tap back to the fragment's
 * handleRedirectTapped. composeColor turns every CMS colour string into a Compose colour, with a
 * fallback for missing or unparsable values, and toLobbyRedirect converts the section's CMS
 * redirect into the LobbyRedirect the fragment follows.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syverio.appcompania.landing.models.CMSRedirect
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * The lobby's ribbon (cintilla) under the header: each CMS ribbon section as a band in its colour
 * with its text and button; a tap follows the section's redirect.
 */
@Composable
fun LobbyRibbonContent(fragment: LobbyFragment) {
    val viewModel = fragment.lobbyViewModel
    // With the flag off nothing is emitted at all, not even an empty Column.
    if (!viewModel.showRibbon.value) return
    Column(Modifier.fillMaxWidth()) {
        for (section in viewModel.listRibbon.value) {
            // Sections without data are skipped, so a list holding only such sections leaves an
            // empty Column.
            val data = section.data ?: continue
            // The band falls back to black when its colour can't be parsed; clickable comes before
            // padding, so the padded edges take the tap too, and a section without a redirect
            // passes null.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(composeColor(data.ribbonColor, Color.Black))
                    .clickable { fragment.handleRedirectTapped(data.redirect?.toLobbyRedirect(), false) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text whatever width the button leaves, so long text wraps
                // instead of pushing the button out of the row; missing text shows as an empty
                // string and its colour falls back to white.
                BasicText(
                    data.text.orEmpty(),
                    Modifier.weight(1f),
                    style = TextStyle(color = composeColor(data.textColor, Color.White), fontSize = 14.sp)
                )
                // The button appears only when textButton has characters; it has no click handler
                // of its own, so a tap on it reaches the band's redirect.
                if (!data.textButton.isNullOrEmpty()) {
                    BasicText(
                        data.textButton,
                        Modifier
                            .background(composeColor(data.colorButton, Color.White))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        style = TextStyle(
                            color = composeColor(data.textColorButton, Color.Black),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }
    }
}

/** A CMS colour ("#rrggbb"), or [default] when it is missing or not a colour. */
internal fun composeColor(value: String?, default: Color): Color =
    runCatching { Color(android.graphics.Color.parseColor(value)) }.getOrDefault(default)

/** A CMS redirect as the lobby follows it: its type is the route. */
internal fun CMSRedirect.toLobbyRedirect(): LobbyRedirect = LobbyRedirect(
    containsFood = containsFood ?: false,
    containsLicor = containsLicor ?: false,
    loginRequired = loginRequired,
    nameToShow = nameToShow,
    route = type,
    type = type ?: "",
    value = getValue(),
    isTextil = isTextil
)
