// Stand-in for the Google Maps model classes that the app uses (Maps is a renderer that cannot
// run here): a descriptor keeps its bitmap, a marker is a plain class.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /**
     * Needs no Maps initialisation in this stub, whereas Google Maps throws when its factory has
     * not been initialised.
     */
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class Marker
