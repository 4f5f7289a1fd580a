package unnamed

/** The activate/deactivate coupon response under another name: CouponActionResult. */
typealias CouponActivationResponse = CouponActionResult
