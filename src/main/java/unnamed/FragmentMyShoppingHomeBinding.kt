/*
 * Fills the banner slider and the department grid from MyShoppingHomeViewModel in render, and
 * sends taps on either to the hosting MyShoppingHomeFragment, which is found from the root view.
 * init gives the banner recycler a horizontal list, attaches both adapters, and observes banners,
 * departments and the department error. Each list replaces its skeleton once it arrives. The empty
 * state depends on both the departments and the error flag.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import com.syverio.appcompania.views.search.utilities.SearcHeader

/**
 * Binding of fragment_my_shopping_home: the header with the address, the banner slider, the
 * department grid and the empty state, shown from MyShoppingHomeViewModel. A department tap goes to
 * the view model's department observer and then to the fragment's navigateToDepartment; a banner
 * tap becomes the fragment's bannerItem, which its onBannerClick routes.
 */
class FragmentMyShoppingHomeBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val changeAddress: SearcHeader = root.findViewById(R.id.changeAddress)
    val scrollMyShopping: NestedScrollView = root.findViewById(R.id.scrollMyShopping)
    val containerShowLoading: View = root.findViewById(R.id.containerShowLoading)
    val containerEmptyState: View = root.findViewById(R.id.containerEmptyState)
    val emptyState: LayoutShoppingEmptyStateBinding = LayoutShoppingEmptyStateBinding.bind(root.findViewById(R.id.emptyState))
    val viewBannerSkeleton: ShimmerFrameLayout = root.findViewById(R.id.viewBannerSkeleton)
    val viewDepartmentSkeleton: ShimmerFrameLayout = root.findViewById(R.id.viewDepartmentSkeleton)
    val sliderMain: RecyclerView = root.findViewById(R.id.sliderMain)
    val bannerSlider: RecyclerView = root.findViewById(R.id.bannerSlider)
    val txtDepartmentWelcome: TextView = root.findViewById(R.id.txtDepartmentWelcome)

    /**
     * A position outside the current banners does nothing. Otherwise selectedBanner is set, then
     * the fragment's bannerItem, and only then is onBannerClick called.
     */
    private val bannersAdapter = PreHomeItemsAdapter { position ->
        viewModel?.bannersLiveData?.value?.getOrNull(position)?.let {
            viewModel?.selectedBanner?.value = it
            FragmentManager.findFragment<MyShoppingHomeFragment>(root).apply { bannerItem = it }.onBannerClick()
        }
    }
    private val departmentsAdapter = PreHomeItemsAdapter { position ->
        val model = viewModel
        val item = model?.departmentsLiveData?.value?.getOrNull(position)
        if (model != null && item != null) {
            // The view model's own department observer is fed the tapped item directly before
            // navigateToDepartment runs.
            model.departmentObserver.onChanged(item)
            FragmentManager.findFragment<MyShoppingHomeFragment>(root).navigateToDepartment(true)
        }
    }

    var viewModel: MyShoppingHomeViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        sliderMain.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(root.context, RecyclerView.HORIZONTAL, false)
        // sliderMain holds the banners and bannerSlider holds the departments; bannerSlider gets
        // no layout manager here.
        sliderMain.adapter = bannersAdapter
        bannerSlider.adapter = departmentsAdapter
        observe { viewModel?.bannersLiveData }
        observe { viewModel?.departmentsLiveData }
        observe { viewModel?.departmentError }
    }

    override fun render() {
        val model = viewModel ?: return
        // A null banner list keeps the skeleton shimmering, while an empty list still hides it and
        // leaves the slider empty.
        model.bannersLiveData.value?.let { banners ->
            bannersAdapter.items = banners.map { (it.title ?: it.name ?: "") to it.bannerImage }
            viewBannerSkeleton.stopShimmer()
            viewBannerSkeleton.visibility = View.GONE
        }
        model.departmentsLiveData.value?.let { departments ->
            departmentsAdapter.items = departments.map { (it.departmentNameToShow ?: "") to it.departmentImage }
            viewDepartmentSkeleton.stopShimmer()
            viewDepartmentSkeleton.visibility = View.GONE
            // Arriving departments hide the empty state, but the error check below runs
            // afterwards. So with departments present and departmentError true, the empty state
            // still shows.
            containerEmptyState.visibility = View.GONE
        }
        if (model.departmentError.value == true) containerEmptyState.visibility = View.VISIBLE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyShoppingHomeBinding(bindingComponent, view)
    }
}
