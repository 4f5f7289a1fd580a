package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A coupons' list changes its rows in place: no change animations, its size follows the rows. */
fun RecyclerView.setUpRecycler() {
    itemAnimator = null
    setHasFixedSize(false)
}
