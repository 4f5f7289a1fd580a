package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingLastCravingViewModel

/**
 * The last-craving screen shown over the cart before the checkout: the products the customer may
 * have forgotten (MyShoppingLastCravingViewModel). [onBack] runs on its back action and
 * [onDismiss] when it is closed (the checkout then loads); with nothing to suggest it closes at once.
 */
class LastCravingFragment(val onBack: () -> Unit = {}, val onDismiss: () -> Unit = {}) : BaseFragment(R.layout.fragment_last_craving) {

    val viewModel: MyShoppingLastCravingViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.visibility = View.GONE
        view.findViewById<View>(R.id.lastCravingContinue).setOnClickListener { close() }
        view.findViewById<View>(R.id.lastCravingBack).setOnClickListener {
            onBack()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        viewModel.lastCravingState.observe(viewLifecycleOwner) { result ->
            val state = (result as? UiResult.State)?.state
            if (state is CravingState.Success) {
                val container = view.findViewById<LinearLayout>(R.id.lastCravingProducts)
                container.removeAllViews()
                state.plpData.forEach { item ->
                    val row = LayoutInflater.from(view.context).inflate(R.layout.item_last_craving, container, false)
                    row.findViewById<TextView>(R.id.lastCravingName).text = item.productTitle
                    row.findViewById<TextView>(R.id.lastCravingPrice).text = item.price?.let { getString(R.string.food_craving_price, it) }
                    container.addView(row)
                }
                view.visibility = View.VISIBLE
            } else if (state != null) {
                close()
            }
        }
        if (savedInstanceState == null) viewModel.getLastCravingUseCase.execute(viewModel, viewModel::onCravingsError)
    }

    /** The screen goes and the checkout loads. */
    private fun close() {
        onDismiss()
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
