package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import java.io.File

/**
 * Pages of a PDF in the cache folder (fileName), each rendered to a bitmap as wide as the pager.
 * The renderer and the page bitmaps stay open until the owner closes and recycles them.
 */
class PdfPageAdapter(private val context: Context, fileName: String) : PagerAdapter() {

    /** Bitmaps of the pages last shown: one slot per page kept around by the pager. */
    class PageCache(val count: Int) {
        val bitmaps: Array<Bitmap?> = arrayOfNulls(count)
        val pages = IntArray(count) { -1 }
    }

    val renderer: PdfRenderer? = open(File(context.cacheDir, fileName))

    val pageCache: PageCache? = renderer?.let { PageCache(minOf(it.pageCount, CACHE_SIZE).coerceAtLeast(1)) }

    override fun getCount(): Int = renderer?.pageCount ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.adjustViewBounds = true
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageBitmap(pageBitmap(position, container.width))
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    private fun pageBitmap(position: Int, containerWidth: Int): Bitmap? {
        val pdf = renderer ?: return null
        val cache = pageCache ?: return null
        val slot = position % cache.count
        cache.bitmaps[slot]?.let { if (cache.pages[slot] == position && !it.isRecycled) return it }
        val width = if (containerWidth > 0) containerWidth else context.resources.displayMetrics.widthPixels
        val bitmap = pdf.openPage(position).use { page ->
            val height = (width.toLong() * page.height / page.width).toInt().coerceAtLeast(1)
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                it.eraseColor(Color.WHITE)
                page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            }
        }
        cache.bitmaps[slot] = bitmap
        cache.pages[slot] = position
        return bitmap
    }

    private fun open(file: File): PdfRenderer? = try {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).let { fd ->
            try {
                PdfRenderer(fd)
            } catch (e: Exception) {
                fd.close()
                throw e
            }
        }
    } catch (e: Exception) {
        Log.e("PdfPageAdapter", "Cannot open ${file.path}", e)
        null
    }

    companion object {
        /** The shown page and one on each side, as the pager keeps them. */
        private const val CACHE_SIZE = 3
    }
}
