/*
 * A horizontal LinearLayoutManager that works out its own size by measuring every adapter item
 * during onMeasure. Along the orientation it adds up the item sizes, margins included. Across it,
 * it takes the size of item 0. The results replace the parent's spec unless that spec is EXACTLY.
 * Position by position, the childSize scratch array carries each item's size into the summing
 * step.
 */
package com.syverio.appcompania.views.newmydiscount.utilities

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomLinearLayoutManager(context: Context?) :
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
    /**
     * Holds width then height of the item just measured; if measuring a position throws, the
     * values left from the previous position are summed again (zero for position 0).
     */
    private val childSize = IntArray(2)
    /**
     * Asks LinearLayoutManager to lay out up to 10000 px beyond the visible area, so items off
     * screen are created ahead of scrolling.
     */
    override fun getExtraLayoutSpace(state: RecyclerView.State) = 10000

    // Measures every item so the list can wrap its content
    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        val widthMode = View.MeasureSpec.getMode(widthSpec)
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        val heightSize = View.MeasureSpec.getSize(heightSpec)
        var width = 0
        var height = 0
        var i = 0
        val count = itemCount


        while (i < count) {
            // The UNSPECIFIED mode lets a wrap_content or fixed-size child pick its own size
            // instead of being limited by the parent.
            val w = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED)
            val h = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED)
            try {
                val view = recycler.getViewForPosition(i)
                val p = view.layoutParams as RecyclerView.LayoutParams
                // getChildMeasureSpec subtracts this manager's padding and applies the item's
                // layout_width.
                val childWidthSpec =
                    ViewGroup.getChildMeasureSpec(w, paddingLeft + paddingRight, p.width)
                val childHeightSpec = ViewGroup.getChildMeasureSpec(
                    h,
                    paddingTop + paddingBottom,
                    p.height
                )
                view.measure(childWidthSpec, childHeightSpec)
                childSize[0] = view.measuredWidth + p.leftMargin + p.rightMargin
                childSize[1] = view.measuredHeight + p.bottomMargin + p.topMargin
                // Measured views go back to the recycler so layout can reuse them rather than
                // inflating again.
                recycler.recycleView(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Example for horizontal: items 100, 120 and 80 px wide give width 300, and height is
            // item 0's height even if later items are taller.
            if (orientation == RecyclerView.HORIZONTAL) {
                width += childSize[0]
                if (i == 0) height = childSize[1]
            } else {
                height += childSize[1]
                if (i == 0) width = childSize[0]
            }
            i++
        }
        // Only EXACTLY overrides the summed width; under AT_MOST the sum is kept even if it
        // exceeds widthSize, and the other modes just log.
        when (widthMode) {
            View.MeasureSpec.EXACTLY -> width = widthSize
            View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED -> {
                Log.e("CustomLinearLayoutManager", "widthMode $widthMode")
            }
        }
        var height1: Int
        // Height follows the same rule: the parent size is used only for EXACTLY, otherwise the
        // measured height.
        when (heightMode) {
            View.MeasureSpec.EXACTLY -> height1 = heightSize
            View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED -> {
                Log.e("CustomLinearLayoutManager", "heightMode $heightMode")
                height1 = height
            }
            else -> height1 = height
        }
        setMeasuredDimension(width, height1)
    }
}
