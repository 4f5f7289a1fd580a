/*
 * After the items are drawn, draws a centred row of dots near the RecyclerView's bottom, one per
 * item. The first visible item's dot is dark and the rest are light, and nothing is drawn for
 * fewer than two items.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Dots under a paged gallery, one a page, the page shown in dark. */
class PageIndicatorDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        if (count < 2) return
        val current = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val radius = 4 * parent.resources.displayMetrics.density
        val gap = radius * 4
        // Dots have a 4dp radius and sit 16dp apart centre to centre. With 3 items, width 1080 and
        // density 2.75 (gap 44px), startX = (1080 - 88) / 2 = 496.
        val startX = (parent.width - gap * (count - 1)) / 2f
        val y = parent.height - radius * 4
        for (i in 0 until count) {
            paint.color = if (i == current) 0xFF333333.toInt() else 0xFFCCCCCC.toInt()
            canvas.drawCircle(startX + i * gap, y, radius, paint)
        }
    }
}
