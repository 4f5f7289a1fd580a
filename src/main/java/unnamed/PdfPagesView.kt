package unnamed

import android.content.Context
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import java.io.File

/**
 * Pager of a remote PDF's pages. It starts downloading url into the cache folder at once and
 * reports to listener; once the file is ready, the caller sets a PdfPageAdapter on it.
 */
class PdfPagesView(context: Context, url: String, listener: PdfDownloader.Listener) : ViewPager(context) {

    init {
        PdfDownloader(listener).download(url, File(context.cacheDir, fileNameOf(url)))
    }

    companion object {
        /** The last segment of the URL's path, kept to safe characters. */
        fun fileNameOf(url: String): String {
            val name = Uri.parse(url).lastPathSegment?.replace(Regex("[^A-Za-z0-9._-]"), "_")
            return if (name.isNullOrBlank()) "document.pdf" else name
        }
    }
}
