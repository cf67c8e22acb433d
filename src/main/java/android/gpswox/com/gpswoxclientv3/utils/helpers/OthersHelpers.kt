/*
 * Picks a device's arrow colour: only the exact string "online" selects the online colour, while
 * null or any other status falls back to offline.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import com.smartgpsclient.v2.R

object OthersHelpers {
    // A colour resource id, resolved by the caller.
    fun getDeviceArrowColor(device: Device): Int =
        if (device.online == "online") R.color.device_online else R.color.device_offline
}
