/*
 * Models a tracked device as the server sends it: every field except id may be null, and
 * iconBitmapDescriptor starts null until a map icon is assigned to it.
 */
package android.gpswox.com.gpswoxclientv3.models.devices

import com.google.android.gms.maps.model.BitmapDescriptor

class Device(
    val id: Int,
    val name: String? = null,
    val online: String? = null,
    val course: Double? = null,
    val device_data: DeviceData? = null
) {
    var iconBitmapDescriptor: BitmapDescriptor? = null
}

class DeviceData(val icon_type: String? = null, val icon: DeviceIcon? = null)

class DeviceIcon(val path: String? = null, val width: Int? = null, val height: Int? = null)
