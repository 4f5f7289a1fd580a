/*
 * Holds a camera preview size and an optional picture size, either copying legacy camera sizes
 * into plain width-height sizes or storing the given ones directly.
 */
package com.google.firebase.ml.md.kotlin.camera

import android.hardware.Camera
import com.google.android.gms.common.images.Size

@Suppress("DEPRECATION")
/**
 * Stores a preview size and an optional picture size.
 */
class CameraSizePair {
  val preview: Size
  val picture: Size?

  constructor(previewSize: Camera.Size, pictureSize: Camera.Size?) {
    preview = Size(previewSize.width, previewSize.height)
    // A null picture size stays null.
    picture = if (pictureSize != null) Size(pictureSize.width, pictureSize.height) else null
  }

  constructor(previewSize: Size, pictureSize: Size?) {
    preview = previewSize
    picture = pictureSize
  }

}
