package unnamed

/** The channel a validation code is sent through. */
enum class ChannelType(val method: String) {
    PHONE("sms"), EMAIL("email")
}
