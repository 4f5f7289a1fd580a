package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R

/**
 * Binding of fragment_stickers: the event's banner (its image loaded from the address set), the
 * count of stickers collected out of the event's maximum, and the slots (the adapter), brought up
 * to date when the stickers come.
 */
class FragmentStickersBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    class Toolbar(root: View) {
        val actionButton: View = root.findViewById(R.id.actionButton)
    }

    val toolbarLayout = Toolbar(root)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val bannerImage: ImageView = root.findViewById(R.id.bannerImage)
    val stickersCount: TextView = root.findViewById(R.id.stickersCount)
    val loadingView: LoadingView = root.findViewById(R.id.loadingView)
    val stickersRecycler: RecyclerView = root.findViewById(R.id.stickersRecycler)
    val eventsRecycler: RecyclerView = root.findViewById(R.id.eventsRecycler)

    var stickersState: MutableLiveData<Stickers?>? = null
        set(value) { field = value; bindViewModel() }
    var adapter: StickersAdapter? = null
        set(value) { field = value; bindViewModel() }
    var imagenStart: String? = null
    var imagenEmptyStar: String? = null
    var imagenBanner: String? = null
        set(value) {
            field = value
            value?.takeIf { it.isNotEmpty() }?.let { Glide.with(bannerImage).load(it).into(bannerImage) }
            bindViewModel()
        }
    var maxEvent: Int = 0
        set(value) { field = value; bindViewModel() }
    var eventActive: Boolean = false

    init {
        observe { stickersState }
    }

    /** The slots list: the adapter set on it. */
    fun setupLayout() {
        stickersRecycler.adapter = adapter
    }

    /** The count starts empty until the stickers come. */
    fun setupViews() {
        stickersCount.text = ""
    }

    override fun render() {
        val stickers = stickersState?.value ?: return
        val max = if (maxEvent > 0) maxEvent else adapter?.itemCount ?: 0
        stickersCount.text = root.context.getString(R.string.stickers_count, stickers.stickers, max)
        adapter?.collected(stickers.stickers, max)
        if (stickersRecycler.adapter !== adapter) stickersRecycler.adapter = adapter
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentStickersBinding(bindingComponent, view)
    }
}
