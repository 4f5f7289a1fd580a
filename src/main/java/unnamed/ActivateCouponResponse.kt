package unnamed

/** The activate/deactivate coupon response under another name: CouponActionResult. */
typealias ActivateCouponResponse = CouponActionResult
