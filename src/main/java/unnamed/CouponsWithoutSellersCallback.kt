package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/** Coupons that came without seller data: the home asks for it (product short info). */
class CouponsWithoutSellersCallback(private val model: NewMyDiscountViewModel) : (List<DiscountModel>) -> Unit {
    override fun invoke(coupons: List<DiscountModel>) {
        model.couponsWithoutSellers.postValue(coupons)
        model.updateSellers(coupons.map { it.pluNumber }, 0)
    }
}
