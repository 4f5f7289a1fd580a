package com.google.firebase.ml.md.kotlin.camera

import android.hardware.Camera
import unnamed.CameraSize

@Suppress("DEPRECATION")
/**
 * Stores a preview size and an optional picture size.
 */
class CameraSizePair {
  val preview: CameraSize
  val picture: CameraSize?

  constructor(previewSize: Camera.Size, pictureSize: Camera.Size?) {
    preview = CameraSize(previewSize.width, previewSize.height)
    // Width and height are copied out of the deprecated Camera.Size; a missing picture size stays
    // null.
    picture = if (pictureSize != null) CameraSize(pictureSize.width, pictureSize.height) else null
  }

  constructor(previewSize: CameraSize, pictureSize: CameraSize?) {
    preview = previewSize
    picture = pictureSize
  }

}
