/*
 * Shows discount categories as check boxes and reports each tap by position, leaving the selection
 * itself to the caller.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountCategory

/** The filter sheet's categories, each a check box with its name; a tap gives its position to onCheck. */
class CategoryAdapter(private val onCheck: (Int) -> Unit) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)

    var categories: List<DiscountCategory> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_filter_category, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.check.text = category.categoryAlias ?: category.categoryName
        // The check state comes only from isSelected, so a tap's toggle lasts only until the
        // caller updates the list and reassigns categories.
        holder.check.isChecked = category.isSelected
        // The position is read at tap time and is RecyclerView.NO_POSITION (-1) if the row is no
        // longer bound to an item.
        holder.check.setOnClickListener { onCheck(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = categories.size
}
