package unnamed

/** The sticker event as the remote config (nativeStickerEvent) gives it. */
class StickersFirebaseData {
    var urlEvent: String = ""
    var imagenStart: String = ""
    var eventActive: Boolean = false
    var imagenEmptyStar: String = ""
    var imagenBanner: String = ""
    var maxEvent: Int = 0
}
