/*
 * Draws the lobby's CMS banners and product carousels in Compose. Banners are read straight from
 * the view model's showBanner and listBanner on each composition, while carousels live in
 * LiveData, so a remembered state mirrors listCMSCarousels for as long as the composable is shown.
 * A banner tap goes to the fragment's redirect handling, and a carousel becomes a titled,
 * sideways-scrolling row of cards.
 */
package unnamed

import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.Observer
import java.util.Locale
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
 * follows the section's redirect. Below them, the CMS product carousels once their products are in.
 */
@Composable
fun LobbyBannerContent(fragment: LobbyFragment) {
    val viewModel = fragment.lobbyViewModel
    // Starts from the LiveData's current value, so carousels that are already loaded show on the
    // first frame instead of waiting for the observer.
    val carousels = remember { mutableStateOf(viewModel.listCMSCarousels.value.orEmpty()) }
    // observeForever has no lifecycle, so onDispose must remove the observer; because the effect
    // is keyed on viewModel, a new view model disposes the old registration and observes again.
    DisposableEffect(viewModel) {
        val observer = Observer<List<CMSCarousel>> { carousels.value = it.orEmpty() }
        viewModel.listCMSCarousels.observeForever(observer)
        onDispose { viewModel.listCMSCarousels.removeObserver(observer) }
    }
    // With banners hidden and no carousels there is nothing to draw, so no Column is emitted at
    // all.
    if (!viewModel.showBanner.value && carousels.value.isEmpty()) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        for (section in if (viewModel.showBanner.value) viewModel.listBanner.value else emptyList()) {
            // Sections without data are skipped rather than drawn empty.
            val data = section.data ?: continue
            val open = Modifier.clickable { fragment.handleRedirectTapped(data.redirect?.toLobbyRedirect(), false) }
            // A section without an image falls back to its text, and to its name when that text is
            // null or empty.
            if (data.image.isNullOrEmpty()) {
                BasicText(
                    data.text.orEmpty().ifEmpty { section.name },
                    open.fillMaxWidth().padding(vertical = 8.dp),
                    style = TextStyle(color = Color.Black, fontSize = 15.sp)
                )
            } else {
                // The image goes through a classic ImageView, and Glide loads the URL into it
                // inside update.
                AndroidView(
                    factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
                    modifier = open.fillMaxWidth().height(120.dp).padding(vertical = 4.dp),
                    update = { image -> Glide.with(image).load(data.image).into(image) }
                )
            }
        }
        for (carousel in carousels.value) {
            LobbyProductCarousel(carousel)
        }
    }
}

/** A CMS product carousel: its title, then its products (name and price) side by side. */
@Composable
private fun LobbyProductCarousel(carousel: CMSCarousel) {
    // An empty carousel draws neither its title nor its row.
    if (carousel.products.isEmpty()) return
    BasicText(
        carousel.title,
        Modifier.padding(top = 12.dp, bottom = 8.dp),
        style = TextStyle(color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    )
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        for (product in carousel.products) {
            Column(
                Modifier
                    .padding(end = 8.dp)
                    .width(120.dp)
                    .background(Color(0xFFF5F5F5), RoundedCornerShape(8.dp))
                    .padding(8.dp)
            ) {
                BasicText(product.name, style = TextStyle(color = Color.Black, fontSize = 13.sp))
                // The shown price is the first non-null of offerPrice, oldPrice and value; when
                // all three are null, the card shows only the name.
                val price = product.offerPrice ?: product.oldPrice ?: product.value
                if (price != null) {
                    // Colombian Spanish grouping with no decimals, so 12500.0 becomes $12.500.
                    BasicText(
                        "$" + String.format(Locale("es", "CO"), "%,.0f", price),
                        Modifier.padding(top = 4.dp),
                        style = TextStyle(color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
}
