package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** An empty state: a title and a text under it, set by the screen that shows it. */
class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleView = TextView(context).apply { textSize = 18f; gravity = Gravity.CENTER }
    val contentView = TextView(context).apply { gravity = Gravity.CENTER }
    /** The layout that holds both texts. */
    val emptyContainer: LinearLayout get() = this
    val container: LinearLayout get() = this

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(titleView)
        addView(contentView)
    }

    fun setTitle(title: String) { titleView.text = title }
    fun setContent(content: String) { contentView.text = content }
    fun setDescription(description: String) = setContent(description)
}
