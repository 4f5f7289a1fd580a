package unnamed

import androidx.recyclerview.widget.RecyclerView

/** RecyclerView members under their short names: j0 = smoothScrollToPosition, g = addItemDecoration, h = addOnScrollListener. */
fun RecyclerView.j0(position: Int) = smoothScrollToPosition(position)

fun RecyclerView.g(decoration: RecyclerView.ItemDecoration) = addItemDecoration(decoration)

fun RecyclerView.h(listener: RecyclerView.OnScrollListener) = addOnScrollListener(listener)
