package unnamed

/** The sales channel of the local order form (1 lets coupons change the cart directly). */
class GetLocalOrderFormActualSalesChanelUseCase {
    val repository = OrderFormRepository()
}
