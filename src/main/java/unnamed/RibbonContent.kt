/*
 * Draws the product list's ribbon from the view model's state flows: one dark, full-width,
 * tappable text row per ribbon section that has data, and nothing while the ribbon is hidden.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** The product list's ribbon (cintilla): each CMS ribbon section's text; a tap follows its redirect. */
@Composable
fun RibbonContent(fragment: MyShoppingPLPFragment) {
    val viewModel = fragment.viewModel
    // Both flows are collected as Compose state, so a change to either one recomposes the ribbon.
    val visible by viewModel.isRibbonVisible.collectAsState()
    val sections by viewModel.ribbonSections.collectAsState()
    if (!visible) return
    Column(Modifier.fillMaxWidth()) {
        for (section in sections) {
            // Sections without data are skipped; a missing text shows as an empty row.
            val data = section.data ?: continue
            // A tap hands the section's redirect to the fragment's redirect handler, with null as
            // the second argument.
            BasicText(
                data.text.orEmpty(),
                Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1A1A1A))
                    .clickable { fragment.onRedirectSelected(data.redirect, null) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                style = TextStyle(color = Color.White, fontSize = 14.sp)
            )
        }
    }
}
