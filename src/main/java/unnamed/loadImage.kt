package unnamed

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Loads the image at url into this view with Glide: placeholderRes shows while it loads,
 * errorRes if it fails. A blank url shows errorRes straight away.
 */
fun ImageView.loadImage(url: String?, @DrawableRes placeholderRes: Int, @DrawableRes errorRes: Int) {
    if (url.isNullOrBlank()) {
        setImageResource(errorRes)
        return
    }
    Glide.with(context)
        .load(url)
        .placeholder(placeholderRes)
        .error(errorRes)
        .into(this)
}
