/*
 * Turns the home's DiscountHomeData list into rows, with each item's type picking its view holder.
 * A section row gets a horizontal CouponsAdapter, the departments row builds one text tab per
 * visible department, and any other type goes to the listener. Coupon actions and tab taps both
 * leave through onAction.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.models.newmydiscount.DiscountHomeData

/**
 * Rows of the Mi descuento home, by DiscountHomeData.type: 13 the header (drawn by the screen,
 * told through [listener]), 14 a category section with its coupons, 15 the departments tabs (a
 * tap selects a department: action 8 with its id).
 */
class HomeSectionsAdapter(
    private val onAction: (DiscountAdpaterAction) -> Unit,
    private val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionListener {
        fun onDataChanged(data: DiscountHomeData)
    }

    var items: List<DiscountHomeData> = emptyList()
        private set

    /**
     * Replaces the whole list and binds every row again, with no diffing.
     */
    fun submit(list: List<DiscountHomeData>) {
        items = list
        notifyDataSetChanged()
    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.sectionTitle)
        val coupons: RecyclerView = view.findViewById(R.id.sectionCoupons)
    }

    class DepartmentsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departments: LinearLayout = view.findViewById(R.id.departments)
    }

    /**
     * Wraps a full-width View of zero height, so a header-type row takes no space in this list.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * The type is returned as is, so any value other than 14 or 15 gets the empty header holder.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SECTION -> SectionViewHolder(inflater.inflate(R.layout.item_new_my_discount_section, parent, false)).apply {
                // The layout manager is set once, when the holder is created; a bind only swaps
                // the adapter.
                coupons.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            }
            DEPARTMENTS -> DepartmentsViewHolder(inflater.inflate(R.layout.item_new_my_discount_departments, parent, false))
            else -> HeaderViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SectionViewHolder -> {
                holder.title.text = item.categoryTitle
                // A new CouponsAdapter is made on every bind, tagged SECTION and "mi descuento",
                // and filled with the item's discounts.
                holder.coupons.adapter = CouponsAdapter(SECTION, "mi descuento", onAction).apply { submit(item.discountList) }
            }
            is DepartmentsViewHolder -> {
                // Tabs are rebuilt from scratch, so a recycled row does not keep the previous
                // item's departments.
                holder.departments.removeAllViews()
                item.categoriesList.filter { it.isVisible }.forEach { department ->
                    holder.departments.addView(TextView(holder.itemView.context).apply {
                        // A department without a name shows its id instead.
                        text = department.departmentName ?: department.departmentId
                        setPadding(24, 12, 24, 12)
                        setTypeface(null, if (department.isSelected) Typeface.BOLD else Typeface.NORMAL)
                        isSelected = department.isSelected
                        setOnClickListener {
                            // Action type 8 carries the department id as text, empty when the id
                            // is null.
                            onAction(DiscountAdpaterAction(actionType = 8, textAction = department.departmentId.orEmpty()))
                        }
                    })
                }
            }
            else -> listener.onDataChanged(item)
        }
    }

    companion object {
        /**
         * No branch of onCreateViewHolder matches HEADER; it falls to the else branch like any
         * unknown type.
         */
        const val HEADER = 13
        const val SECTION = 14
        const val DEPARTMENTS = 15
    }
}
