package unnamed

/** A coupon of the discount service responses: NewMyDiscountCoupon. */
typealias Discount = NewMyDiscountCoupon
