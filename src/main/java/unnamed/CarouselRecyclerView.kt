package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView with the short names the carousel calls: g, h, j0 (addItemDecoration, addOnScrollListener, smoothScrollToPosition). */
class CarouselRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    fun g(decoration: ItemDecoration) = addItemDecoration(decoration)
    fun h(listener: OnScrollListener) = addOnScrollListener(listener)
    fun j0(position: Int) = post { smoothScrollToPosition(position) }
}
