/*
 * Holds the sticker screen's views and fills them from a NewStickersViewModel whenever its loading
 * flag or current stickers change, through observe and render. render first ends the shimmer once
 * loading is over. Then, if stickers are present, it writes the count and hands the model's
 * adapter to the list.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * Binding of fragment_new_stickers: the toolbar with the favourites button, the stickers of the
 * current promotion (their count and slots) and the loading placeholder while they come.
 */
class FragmentNewStickersBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    class Toolbar(root: View) {
        val btnFavorites: View = root.findViewById(R.id.btnFavorites)
    }

    val toolbar = Toolbar(root.findViewById(R.id.toolbar))
    val stickersCount: TextView = root.findViewById(R.id.stickersCount)
    val loadingShimmer: ShimmerFrameLayout = root.findViewById(R.id.loadingShimmer)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    var viewModel: NewStickersViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.isLoading }
        observe { viewModel?.currentStickers }
    }

    override fun render() {
        val model = viewModel ?: return
        // Only an explicit false stops the shimmer; a null flag leaves it running, and render
        // never starts it again.
        if (model.isLoading.value == false) {
            loadingShimmer.stopShimmer()
            loadingShimmer.visibility = View.GONE
        }
        val current = model.currentStickers.value ?: return
        stickersCount.text = root.context.getString(R.string.new_stickers_count, current.stickers)
        // The adapter is attached once and kept; each later render only refreshes it, redrawing
        // every row.
        if (recyclerView.adapter !== model.stickersAdapter) recyclerView.adapter = model.stickersAdapter
        model.stickersAdapter.notifyDataSetChanged()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewStickersBinding(bindingComponent, view)
    }
}
