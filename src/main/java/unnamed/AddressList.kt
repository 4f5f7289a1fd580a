package unnamed

/** Addresses under another name. */
typealias AddressList = Addresses
