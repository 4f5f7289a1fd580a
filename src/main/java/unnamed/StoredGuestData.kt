package unnamed

/** Who an address is saved for: the user's email (userId), a guest's or a signed-in user's. */
data class StoredGuestData(val userId: String)
