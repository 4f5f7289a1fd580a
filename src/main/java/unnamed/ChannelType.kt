package unnamed

/** The channel a validation code is sent through. */
enum class ChannelType {
    PHONE, EMAIL
}
