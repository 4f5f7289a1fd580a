package unnamed

/** A guest's addresses after a change, as the my-addresses screen reads them (data.addresses). */
data class GuestAddressList(val data: Addresses)
