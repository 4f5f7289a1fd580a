package unnamed

/** A camera preview or picture size: the Play services image Size (width, height). */
typealias CameraSize = com.google.android.gms.common.images.Size
