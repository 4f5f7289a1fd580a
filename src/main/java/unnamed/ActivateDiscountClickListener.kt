package unnamed

import android.view.View
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * "Activar" / "Desactivar" on the coupon detail: the coupon shown (or, opened from a group, the
 * group's coupon) is activated or deactivated (action 1); the view model checks the limit.
 */
class ActivateDiscountClickListener(private val fragment: NewMyDiscountDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = fragment.newMyDiscountViewModel
        val discount = viewModel.selectedDiscount ?: return
        val group = viewModel.selectedSubCoupon
        viewModel.onAction(
            DiscountAdpaterAction(
                discount.pluNumber, discount.code,
                isGrouped = group != null,
                dhCouponId = discount.dhCouponId,
                actionType = 1,
                isBehavesAsDirect = group == null,
                parentPlu = group?.pluNumber ?: "",
                parentCode = group?.code,
                parentdhCuponId = group?.dhCouponId ?: ""
            )
        )
        fragment.bindDiscountData()
    }
}
