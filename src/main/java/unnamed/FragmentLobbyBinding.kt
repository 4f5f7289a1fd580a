/*
 * Looks up the lobby's views when a binding is built, including four included sections that are
 * each wrapped by their own binding's bind. inflate always inflates with attachToParent false and
 * then adds the view itself, so the returned view is the layout's FrameLayout either way and bind
 * can cast it. getRoot narrows the return type to FrameLayout.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/**
 * Binding of fragment_lobby.
 */
class FragmentLobbyBinding private constructor(private val rootView: FrameLayout) : ViewBinding {

    /**
     * Each nested binding gets its include's root, so its lookups stay inside that include.
     */
    val widgetHeader: WidgetLobbyHeaderBinding = WidgetLobbyHeaderBinding.bind(rootView.findViewById(R.id.widget_header))
    val nestedScrollView: NestedScrollView = rootView.findViewById(R.id.nestedScrollView)
    val recyclerViewServicebar: RecyclerView = rootView.findViewById(R.id.recyclerView_servicebar)
    val constraintLayoutDetailsService: ConstraintLayout = rootView.findViewById(R.id.constraintLayout_details_service)
    val viewFlipperServiceDetails: ViewFlipper = rootView.findViewById(R.id.viewFlipper_serviceDetails)
    /**
     * The wallet and store sections share one binding type, bound to two different includes.
     */
    val layoutWalletServices: LayoutLobbyServicesBinding =
        LayoutLobbyServicesBinding.bind(rootView.findViewById(R.id.layout_wallet_services))
    val layoutOpenOrders: LayoutLobbyOpenOrdersBinding =
        LayoutLobbyOpenOrdersBinding.bind(rootView.findViewById(R.id.layout_open_orders))
    val layoutStoreServices: LayoutLobbyServicesBinding =
        LayoutLobbyServicesBinding.bind(rootView.findViewById(R.id.layout_store_services))
    val layoutPco: LayoutLobbyPcoBinding = LayoutLobbyPcoBinding.bind(rootView.findViewById(R.id.layout_pco))
    val linearLayoutFilterServices: LinearLayout = rootView.findViewById(R.id.linearLayout_filterServices)
    /**
     * A ComposeView shows nothing until its content is set with setContent.
     */
    val composeViewBanner: ComposeView = rootView.findViewById(R.id.composeView_banner)
    val recyclerViewBanners: RecyclerView = rootView.findViewById(R.id.recyclerView_banners)
    val constraintLayoutHallsContainer: ConstraintLayout = rootView.findViewById(R.id.constraintLayout_halls_container)
    val recyclerViewHalls: RecyclerView = rootView.findViewById(R.id.recyclerView_halls)
    val recyclerViewDepartmentsBefore: RecyclerView = rootView.findViewById(R.id.recyclerView_departmentsBefore)
    val constraintlayoutMyPromotions: ConstraintLayout = rootView.findViewById(R.id.constraintlayout_my_promotions)
    val seeAllDiscountsButton: TextView = rootView.findViewById(R.id.seeAllDiscountsButton)
    val recyclerViewDiscounts: RecyclerView = rootView.findViewById(R.id.recyclerView_discounts)
    val addDiscountButton: Button = rootView.findViewById(R.id.addDiscountButton)
    /**
     * Setting this ConstraintLayout Group's visibility changes the visibility of every view it
     * references.
     */
    val groupCoupons: Group = rootView.findViewById(R.id.group_coupons)
    val linearLayoutShimmerDiscounts: LinearLayout = rootView.findViewById(R.id.linearLayout_shimmerDiscounts)
    val constraintLayoutMyDiscountEmptyState: ConstraintLayout =
        rootView.findViewById(R.id.constraintLayout_myDiscountEmptyState)
    val cardViewMydDiscountBanner: CardView = rootView.findViewById(R.id.cardView_mydDiscountBanner)
    val imageViewMyDiscountBanner: ImageView = rootView.findViewById(R.id.imageView_myDiscountBanner)
    val constraintLayoutFrequentProducts: ConstraintLayout = rootView.findViewById(R.id.constraintLayout_frequentProducts)
    val textViewFrequentProductsTitle: TextView = rootView.findViewById(R.id.textView_frequentProductsTitle)
    val textViewFrequentProductsSeeAll: TextView = rootView.findViewById(R.id.textView_frequentProductsSeeAll)
    val frequentProductsButton: Button = rootView.findViewById(R.id.frequentProductsButton)
    val recyclerViewBannerWorld: RecyclerView = rootView.findViewById(R.id.recyclerView_bannerWorld)
    val recyclerViewCategories: RecyclerView = rootView.findViewById(R.id.recyclerView_categories)
    val recyclerViewDepartments: RecyclerView = rootView.findViewById(R.id.recyclerView_departments)
    val ordersButton: Button = rootView.findViewById(R.id.ordersButton)
    val composeViewLobby: ComposeView = rootView.findViewById(R.id.composeView_lobby)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentLobbyBinding {
            // Inflating with the container and false still uses the container to build the root's
            // layout params without attaching it.
            val view = inflater.inflate(R.layout.fragment_lobby, container, false)
            // addView keeps those params. With attachToParent true but a null container, nothing
            // is attached.
            if (attachToParent) container?.addView(view)
            return bind(view)
        }

        /**
         * Inflates with no parent, so the root's layout_* attributes have no parent to apply them
         * and the view is left unattached.
         */
        fun inflate(inflater: LayoutInflater): FragmentLobbyBinding = inflate(inflater, null, false)

        /**
         * The cast throws ClassCastException if the given view is not a FrameLayout.
         */
        fun bind(view: View): FragmentLobbyBinding = FragmentLobbyBinding(view as FrameLayout)
    }
}
