/*
 * Shows one order's details, read from shared preferences rather than from fragment arguments.
 * onCreateView decodes the JSON stored under "orderDetail", copies its fields into an
 * OrderDetailViewModel and consumes a one-shot tracking URL stored under "url_data". It then binds
 * the layout and observes three LiveData values: two open web views and one restyles the status
 * area. The help and tracking observers reset their value to null after starting an activity, so
 * the same event is not replayed. On small screens the step labels are shrunk, and onResume hides
 * a navigation bar through MainActivity.
 */
package com.syverio.appcompania.views.orders.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.BaseFragment
import unnamed.FragmentClickHandler
import unnamed.FragmentClickListener
import unnamed.FragmentOrderDetailBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.JsonConverter
import unnamed.LifecycleHelper
import unnamed.OrderDetail
import unnamed.OrderDetailTypeToken
import unnamed.OrderDetailViewModel
import unnamed.OrderDetailViewModelFactory
import unnamed.OrderProduct
import unnamed.TrackingEvent

class OrderDetailFragment: BaseFragment() {

    lateinit var binding: FragmentOrderDetailBinding
    lateinit var viewModel: OrderDetailViewModel
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    companion object {
        const val DEFAULT_VALUE = 0
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {

        LifecycleHelper.observeHomeViewModel(viewLifecycleOwner.lifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel", homeActivityViewModel, false)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_order_detail, container, false, null)
        // Turns the arrow half a turn and keeps the angle below 360 for non-negative inputs, so 0
        // becomes 180 and 270 becomes 90 (450 % 360).
        binding.arrowView.rotation = (binding.arrowView.rotation + 180) % 360
        // Requires the fragment to be attached to an activity, because the !! throws when activity
        // is null.
        val factory = OrderDetailViewModelFactory(activity?.application!!)
        viewModel = ViewModelProvider(viewModelStore, factory).get(OrderDetailViewModel::class.java)

        viewModel.let {
            val sharedPrefs =
                it.context.getSharedPreferences("data", Context.MODE_PRIVATE)
            // A missing key yields the empty default, which the check below treats like null, so
            // no detail is loaded.
            val detailOrder: String? = sharedPrefs.getString("orderDetail", "")

            val gson = JsonConverter()
            var orderDetailToSend: OrderDetail? = null
            if (!detailOrder.isNullOrEmpty()){
                // The type from OrderDetailTypeToken tells the converter which class to build from
                // the stored JSON.
                val itemType = OrderDetailTypeToken().type
                val sh: OrderDetail? = gson.fromJson(detailOrder, itemType)
                orderDetailToSend = sh
            }
            // The lambda parameter is named detail, so inside this block it still refers to the
            // view model.
            orderDetailToSend?.let {detail  ->
                it.orderDetail.setValue(detail)
                it.orderCode = detail.orderCode ?: ""
                val products : ArrayList<OrderProduct> = arrayListOf()
                // Requires the stored detail to contain products, because the !! throws otherwise.
                // The items are copied into a new list before they are handed to the view model.
                products.addAll(detail.products!!)
                it.products.setValue(products)
                it.hasAdditionalInfo.setValue(detail.additionalInfo != null)
                // Tracking events are set only when shipment, shipping and trackings are all
                // present; otherwise hasTracking is left unchanged. The events are posted while
                // hasTracking is set at once, so an observer can see hasTracking true before the
                // events arrive.
                detail.shipment?.let { shipment ->
                    shipment.shipping?.let { shipping ->
                        shipping.trackings?.let { trackings ->
                            val tracks : ArrayList<TrackingEvent> = arrayListOf()
                            tracks.addAll(trackings)
                            it.trackingEvents.postValue(tracks)
                            it.hasTracking.setValue(true)
                        }
                    }
                }
                // Compares ignoring case, so "Cancelado" or "CANCELADO" also mark the order
                // cancelled.
                it.isCancelled.postValue(detail.status.equals("cancelado", true))
            }

            val urlPayment = it.context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("url_data", null)
            // The URL is removed right after it is read, so a later view creation does not open
            // tracking again.
            it.context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("url_data").apply()
            if (!urlPayment.isNullOrEmpty()) {
                // trackingUrl must be set before openTracking fires, because the tracking observer
                // reads it when it starts the web view.
                it.trackingUrl = urlPayment
                it.openTracking.postValue(true)
            }
        }
        binding.viewModel = viewModel
        binding.orderItemsRecycler.layoutManager = LinearLayoutManager(context)
        binding.orderItemsRecycler.adapter = viewModel.productsAdapter

        binding.toolbarLayout.backButton.setOnClickListener(FragmentClickListener(this, 14))
        binding.actionButton.setOnClickListener(FragmentClickHandler(this,6))

        // LiveData replays its last value to new observers, so resetting to null after starting
        // the activity stops a rebuilt view from opening help again.
        viewModel.openHelp.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(bool: Boolean?) {
                if (bool == true) {
                    val intent = Intent(context, GenericWebViewActivity::class.java)
                    intent.putExtra("webview",requireContext().getString(R.string.necesitas_ayuda_url))
                    intent.putExtra("title",requireContext().getString(R.string.necesitas_ayuda))
                    startActivity(intent)
                    viewModel.openHelp.postValue(null)
                }
            }
        })

        viewModel.openTracking.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(bool: Boolean?) {
                if (bool == true) {
                    startActivity(GenericWebViewActivity.createWithJavascript(requireContext().getString(R.string.sigue_tu_pedido), viewModel.trackingUrl, context))
                    viewModel.openTracking.postValue(null)
                }
            }
        })

        // Runs only after isCancelled has been posted, which happens only when a stored detail was
        // decoded. With no detail, neither branch runs.
        viewModel.isCancelled.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(bool: Boolean) {
                if (bool) {
                    binding.statusText.visibility = View.VISIBLE
                    binding.firstStateIcon.setImageDrawable(binding.firstStateIcon.resources.getDrawable(R.drawable.background_state_none, null))
                    binding.secondStateIcon.setImageDrawable(binding.secondStateIcon.resources.getDrawable(R.drawable.background_state_none, null))
                    binding.stepLabel1.visibility = View.GONE
                    binding.stepLabel2.visibility = View.GONE
                    binding.stepLabel3.visibility = View.GONE
                    binding.stepLabel4.visibility = View.GONE
                    binding.stepLabel5.visibility = View.GONE
                    binding.progressLayout.visibility = View.GONE
                    binding.statusText.text = requireContext().getString(R.string.general_cancelled)
                    binding.statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red_status_text))
                    binding.statusBadge.setBackgroundResource(R.drawable.background_order_state_red)
                } else {
                    // A non-cancelled order hides the status badge completely instead of styling
                    // it.
                    binding.statusBadge.visibility = View.GONE
                }
            }
        })
        binding.extraSection.visibility = View.GONE

        // Lets LiveData expressions in the layout follow the view lifecycle, so bound views update
        // while it is active.
        binding.lifecycleOwner = viewLifecycleOwner

        val isSmallScale: Boolean = isSmallScale()
        if (isSmallScale) {
            adjustSize()
        }
        return binding.root
    }

    private fun adjustSize() {
        binding.stepLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F)
        binding.stepLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F)
        binding.stepLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F)
        binding.stepLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F)
        binding.stepLabel5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F)
    }

    /**
     * Reads the system display metrics rather than the app's resources. && binds tighter than ||,
     * so this is (width ≤ 1080 and dpi ≥ 480) or (width ≤ 480 and dpi ≤ 480). For example, 1080 px
     * at 480 dpi gives true, 480 px at 240 dpi gives true, 720 px at 320 dpi gives false and 1440
     * px at 560 dpi gives false.
     */
    private fun isSmallScale(): Boolean {
        val dm: DisplayMetrics = Resources.getSystem().displayMetrics
        val dpi: Int = dm.densityDpi
        val width: Int = dm.widthPixels
        if ((width <= 1080 && dpi >= 480)||
            width <= 480 && dpi <= 480) {
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val homeActivity = activity as MainActivity
        // The apply block makes MainActivity the nearer receiver, so binding here is looked up on
        // the activity before the fragment's own binding.
        homeActivity.apply {
            binding.navigationBar.visibility = View.GONE
        }
    }
}
