package unnamed

/** GuestAddressResult under another name. */
typealias GuestAddress = GuestAddressResult
