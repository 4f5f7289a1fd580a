package unnamed

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment

/**
 * A member's row swiped to the left asks to delete it (the adapter's deleteRequests, which the
 * screen confirms); the row comes back until the service has deleted it. swipedViews keeps the
 * rows swiped.
 */
class FamilyGroupSwipeCallback(
    private val fragment: HealthyLifeFamilyGroupFragment,
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val swipedViews: MutableList<View>
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        swipedViews.add(viewHolder.itemView)
        val adapter = recyclerView.adapter as? FamilyGroupAdapter ?: return
        adapter.notifyItemChanged(position)
        adapter.requestDelete(position)
    }
}
