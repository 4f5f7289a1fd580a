package unnamed

/** CommercialPolicyResult under another name. */
typealias PolicyResponse = CommercialPolicyResult
