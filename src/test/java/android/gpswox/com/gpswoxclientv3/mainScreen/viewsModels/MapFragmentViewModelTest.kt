/*
 * Exercises MapFragmentViewModel under Robolectric with native graphics, so that real bitmaps can
 * be drawn and sampled. The tests cover storing geofence and POI lists, splitting refreshed
 * devices into known and new ones, tinting and rotating the arrow icons, and fetching a remote
 * icon from a local HTTP server. Results are read back through the view model's LiveData and
 * through the bitmap that the BitmapDescriptor stub keeps.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels

import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DeviceData
import android.gpswox.com.gpswoxclientv3.models.devices.DeviceIcon
import android.gpswox.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.graphics.Bitmap
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.Marker
import com.smartgpsclient.v2.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapFragmentViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test-class instance for every test, so each test gets a fresh view model
     * with no earlier lists or observers.
     */
    private val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(app).create(MapFragmentViewModel::class.java)

    /**
     * The !! makes a test fail at once if a device was published without an icon.
     */
    private fun iconOf(device: Device) = device.iconBitmapDescriptor!!.bitmap

    @Test
    fun geofences() {
        val withText = listOf(GeofenceWithText())
        var seen: List<GeofenceWithText>? = null
        viewModel.geofencesWithText.observeForever { seen = it }
        viewModel.setGeofencesWithTextList(withText)
        assertEquals(withText, seen)

        // The final geofence list stays null until setGeofencesList is called.
        assertNull(viewModel.geofencesFinalList)
        val final = listOf(FinalGeofence())
        viewModel.setGeofencesList(final)
        assertEquals(final, viewModel.geofencesFinalList)
    }

    @Test
    fun splitsUpdatedDevicesIntoExistingAndNewWithIcons() {
        val negative = Device(-1)
        val updated = mutableListOf(Device(1), Device(2), Device(4), negative)
        // Trace: ids 1 and 2 also appear in the known list and move to the existing output, 4 is
        // new, and -1 stays new even though the known list contains it. Id 3, which appears only
        // in the known list, is dropped. The updated list is changed in place to [4, -1].
        viewModel.filterExistingDevices(updated, listOf(Device(1), Device(2), Device(3), Device(-1)))

        assertEquals(listOf(1, 2), viewModel.observeExistingDevicesForMarkersUpdate().value!!.map { it.id })
        assertEquals(listOf(4, -1), updated.map { it.id })
        val withImages = viewModel.observeUpdatedMarkersWithImages().value!!
        // All four devices are published with icons, in the order existing then new.
        assertEquals(listOf(1, 2, 4, -1), withImages.map { it.id })
        assertTrue(withImages.all { it.iconBitmapDescriptor != null })
    }

    @Test
    fun arrowIsTintedByStatusAndTurnedByCourse() {
        val online = Device(1, online = "online")
        val offline = Device(2, online = "offline")
        val turned = Device(3, course = 45.0)
        viewModel.filterExistingDevices(mutableListOf(online, offline, turned), emptyList())

        // Compares one pixel inside the drawn arrow against the resolved colour of each status
        // resource.
        assertEquals(app.getColor(R.color.device_online), iconOf(online).getPixel(12, 20))
        assertEquals(app.getColor(R.color.device_offline), iconOf(offline).getPixel(12, 20))
        // A 45-degree turn widens the bounding box, so the turned bitmap is wider than the
        // unturned online one.
        assertTrue(iconOf(turned).width > iconOf(online).width)
    }

    @Test
    fun rotatingIconIsFetchedRaisedToAtLeast64TurnedAndPublished() {
        val png = ByteArrayOutputStream().also {
            // A plain 40 by 80 opaque white PNG, which is taller than it is wide, so the test can
            // see whether a turn took place.
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the OS choose a free port, which is then read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/icons/car.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("base_app_url", "http://127.0.0.1:${server.address.port}/api").commit()
            fun device() = Device(1, course = 90.0,
                device_data = DeviceData("rotating", DeviceIcon("/icons/car.png", 40, 80)))
            var published = 0
            viewModel.observeUpdatedMarkersWithImages().observeForever { published++ }
            viewModel.filterExistingDevices(mutableListOf(device()), emptyList())

            val deadline = System.currentTimeMillis() + 10_000
            // The main looper is paused under Robolectric, so each pass sleeps to let the
            // background fetch finish and then runs the posted tasks. Two publications are
            // expected, one before the icon arrives and one after, within a 10-second limit.
            while (published < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(2, published)
            fun assertPublishedIconFetchedAndTurned() {
                val icon = iconOf(viewModel.observeUpdatedMarkersWithImages().value!!.single())
                assertTrue(icon.height >= 64)
                // Turned by 90 degrees, the 40 by 80 source becomes wider than it is tall, and its
                // height must have been raised to at least 64.
                assertTrue(icon.width > icon.height)
            }
            assertPublishedIconFetchedAndTurned()
            // The second refresh finds the icon in Glide's memory cache.
            viewModel.filterExistingDevices(mutableListOf(device()), emptyList())
            // A single idle with no waiting has to be enough here, because the icon no longer
            // needs a network fetch.
            shadowOf(Looper.getMainLooper()).idle()
            assertPublishedIconFetchedAndTurned()
        } finally {
            // Placed in finally so that a failed assertion still releases the port, and 0 stops
            // the server without any grace delay.
            server.stop(0)
        }
    }

    @Test
    fun secondPoisListReplacesTheFirst() {
        viewModel.setPoisMarkersList(listOf(Marker(), Marker()))
        val second = listOf(Marker())
        // The second call replaces the stored list instead of adding to it.
        viewModel.setPoisMarkersList(second)
        assertEquals(second, viewModel.poisMarkerList)
    }
}
