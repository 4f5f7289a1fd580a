package unnamed

import android.widget.ImageView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * The lobby's CMS banners: each banner section's image (or its text while there is none); a tap
 * follows the section's redirect.
 */
@Composable
fun LobbyBannerContent(fragment: LobbyFragment) {
    val viewModel = fragment.lobbyViewModel
    if (!viewModel.showBanner.value) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        for (section in viewModel.listBanner.value) {
            val data = section.data ?: continue
            val open = Modifier.clickable { fragment.handleRedirectTapped(data.redirect?.toLobbyRedirect(), false) }
            if (data.image.isNullOrEmpty()) {
                BasicText(
                    data.text.orEmpty().ifEmpty { section.name },
                    open.fillMaxWidth().padding(vertical = 8.dp),
                    style = TextStyle(color = Color.Black, fontSize = 15.sp)
                )
            } else {
                AndroidView(
                    factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
                    modifier = open.fillMaxWidth().height(120.dp).padding(vertical = 4.dp),
                    update = { image -> Glide.with(image).load(data.image).into(image) }
                )
            }
        }
    }
}
