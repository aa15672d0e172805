// Stand-in for the camera device, for the start and the tests: Robolectric's own camera shadow
// hands takePicture an empty JPEG, so this one hands it the bytes of the image file that the
// system property dermadoc.camera.image names.
package com.alsavo.dermadoc.host

import android.hardware.Camera
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@Implements(Camera::class)
class ShadowImageFileCamera : ShadowCamera() {

    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun takePicture(
        shutter: Camera.ShutterCallback?,
        raw: Camera.PictureCallback?,
        jpeg: Camera.PictureCallback?
    ) {
        shutter?.onShutter()
        jpeg?.onPictureTaken(File(System.getProperty(IMAGE_PROPERTY)!!).readBytes(), camera)
    }

    companion object {
        const val IMAGE_PROPERTY = "dermadoc.camera.image"
    }
}
