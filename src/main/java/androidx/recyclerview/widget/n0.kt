package androidx.recyclerview.widget

/**
 * The snap helper the short names use (h0 is one), with a = attachToRecyclerView. It is a
 * PagerSnapHelper so that h0 stays one.
 */
open class n0 : PagerSnapHelper() {
    fun a(recyclerView: RecyclerView?) = attachToRecyclerView(recyclerView)
}
