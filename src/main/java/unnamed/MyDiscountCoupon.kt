package unnamed

/** A coupon of the discount lists as the repository's cached callbacks name it: NewMyDiscountCoupon. */
typealias MyDiscountCoupon = NewMyDiscountCoupon
