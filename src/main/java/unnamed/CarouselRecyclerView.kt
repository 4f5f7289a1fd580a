package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that scrolls its carousel once its pending layout has run. */
class CarouselRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    fun postSmoothScrollToPosition(position: Int) = post { smoothScrollToPosition(position) }
}
