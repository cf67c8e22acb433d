/*
 * Keeps the map screen's geofence, device-marker and point-of-interest data in LiveData and plain
 * fields that the map observes or reads. Device refreshes go through filterExistingDevices. It
 * compares the new list with the one already shown, publishes the devices that are already on the
 * map, then gives every refreshed device a marker bitmap and publishes them. Each device first
 * gets a tinted arrow rotated to its course. Devices with a remote icon then have it replaced once
 * Glide delivers that image. Geofences and POI markers are simply stored by their setters and read
 * back through the getters.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.smartgpsclient.v2.R

import net.alexandroid.shpref.ShPref

class MapFragmentViewModel(val appContext: Application) :
    AndroidViewModel(appContext) {

    /**
     * Setting any of these LiveData values with .value must happen on the main thread, as LiveData
     * requires.
     */
    private val geofencesList = MutableLiveData<List<GeofenceWithText>>()
    private val existingDevicesList = MutableLiveData<List<Device>>()
    private val updatedDeviceList = MutableLiveData<List<Device>>()
    private val poisStatus = MutableLiveData<Boolean>()
    /**
     * poisMarkerList returns this same ArrayList typed as read-only, so readers see later changes
     * made by setPoisMarkersList.
     */
    private val poiMarkersList = ArrayList<Marker>()


    /**
     * Exposed as MutableLiveData, so observers could also write to it, not only
     * setGeofencesWithTextList.
     */
    val geofencesWithText: MutableLiveData<List<GeofenceWithText>>
        get() = geofencesList


    lateinit var geofencesListFinal: List<FinalGeofence>
    // Null until setGeofencesList has been called
    val geofencesFinalList: List<FinalGeofence>? get() = if (this::geofencesListFinal.isInitialized) geofencesListFinal else null


   val poisMarkerList: List<Marker> get() = poiMarkersList


    fun setGeofencesWithTextList(listOfGeofences: List<GeofenceWithText>) {
        geofencesList.value = listOfGeofences
    }

    fun setGeofencesList(listOfMarkers: List<FinalGeofence>) {
        geofencesListFinal = listOfMarkers
    }


    /**
     * updatedDeviceList is changed in place. For example, with updated ids [1, 5] and shown ids
     * [1, 2], id 1 is collected as existing and the caller's list is left with only [5].
     */
    fun filterExistingDevices(updatedDeviceList: MutableList<Device>, allDevicesList: List<Device>) {
        Log.e("filterExistingDevices","allDevicesList")
        var existingDevicesInterList : ArrayList<Device> = ArrayList()
        // Copy taken before any removal, so marker bitmaps are built for every updated device, not
        // just the new ones.
        val allUpdatedDevices = updatedDeviceList.toList()
        allDevicesList.forEach { allDevicesDevice ->
            Log.e("filterExistingDevices","allDevicesDevice + "+allDevicesDevice.name)
            // Matches are removed from the caller's list, so after the walk it holds only the
            // devices that are new. Then the existing devices are published, and every updated
            // device with its icon.
            if (updatedDeviceList.size>0) {
                Log.e("filterExistingDevices","updatedDeviceList.size > 0")
              var existingDevice =  updatedDeviceList.find { it.id == allDevicesDevice.id  }
                // A match with a negative id is neither counted as existing nor removed from the
                // caller's list.
                if (existingDevice != null && existingDevice.id >=0) {
                    Log.e("filterExistingDevices","xistingDevice != null && existingDevice.id >=0")
                    // The instance from allDevicesList is published, not the matching updated one.
                    existingDevicesInterList.add(allDevicesDevice)
                    updatedDeviceList.remove(existingDevice)
                }
            }
        }
        Log.e("filterExistingDevices","prepareDevicesForMarkersDevices(allUpdatedDevices)")
        setExistingDevicesList(existingDevicesInterList)
        prepareDevicesForMarkersDevices(allUpdatedDevices)
    }



    private fun setExistingDevicesList(existingDevices: List<Device>){
        existingDevicesList.value = existingDevices
    }

     fun observeExistingDevicesForMarkersUpdate(): MutableLiveData<List<Device>> {
        return existingDevicesList
    }

    private fun setUpdatedDevicesList(updatedDeviceListInter: List<Device>){
        Log.e("setUpdatedDevicesList","called)")
        updatedDeviceList.value = updatedDeviceListInter
    }


    fun observeUpdatedMarkersWithImages(): MutableLiveData<List<Device>> {
        return updatedDeviceList
    }



     private fun prepareDevicesForMarkersDevices(itemsList: List<Device>) {
        loadMarkersBitmaps(itemsList)
    }


    private fun loadMarkersBitmaps(listOfDevices: List<Device>) {
          // Icon paths are appended to the stored app URL with "/api" removed, matched
          // case-sensitively.
          val baseUrl = ShPref.getString("base_app_url").replace("/api","",false)

          for (device in listOfDevices){
              // Every device first gets a tinted arrow icon. A Glide result, at once from its
              // memory cache or later, replaces it and publishes the list again.
              val deviceRotation = device.course?.toFloat() ?: 0f
              device.iconBitmapDescriptor =  BitmapDescriptorFactory.fromBitmap(
                  getBitmapFromVectorDrawable(appContext, R.drawable.marker_arrow, OthersHelpers.getDeviceArrowColor(device), deviceRotation)
              )
              Log.e("imageSet", "imageSeted")

              Log.e("imageSet", "push to observer")

              when (device.device_data?.icon_type) {
                  "icon"-> {

                      Glide.with(appContext)
                          .asBitmap()
                          .load(baseUrl+device.device_data?.icon?.path)
                          .into(object : CustomTarget<Bitmap>(94,94){
                              override fun onResourceReady(
                                  resource: Bitmap,
                                  transition: Transition<in Bitmap>?
                              ) {
                                  device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource)
                                  setUpdatedDevicesList(listOfDevices)
                              }

                              override fun onLoadCleared(placeholder: Drawable?) {
                              }
                          })
                  }
                  "rotating"-> {
                      // Each side is at least 64, and a missing size counts as 64. An icon
                      // reported as 40x80 is requested as 64x80.
                      var width  = device.device_data?.icon?.width ?: 64
                      if (width < 64)
                          width = 64
                      var height = device.device_data?.icon?.height ?: 64
                      if (height < 64)
                          height = 64

                      Glide.with(appContext)
                          .asBitmap()
                          .load(baseUrl+device.device_data?.icon?.path)
                          .into(object : CustomTarget<Bitmap>(width,height){
                              override fun onResourceReady(
                                  resource: Bitmap,
                                  transition: Transition<in Bitmap>?)
                              {

                                  val matrix = Matrix()
                                  // Rotates about the image centre. The filtered copy grows to the
                                  // rotated bounds, so the marker gets larger at angles that are
                                  // not multiples of 90.
                                  matrix.postRotate(deviceRotation,(resource.width/2).toFloat(),(resource.height/2).toFloat())
                                  val bitmap = Bitmap.createBitmap(resource,0,0, resource.width,resource.height, matrix, true)
                                  device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                                  setUpdatedDevicesList(listOfDevices)
                              }

                              override fun onLoadCleared(placeholder: Drawable?) {
                              }
                          })
                      Log.e("imageSet", "imageSeted")
                      Log.e("imageSet", "push to observer")
                  }
              }
          }


          // Publishes the list with arrow icons, or with any icons already delivered. Every
          // publish posts this same list object, and later Glide callbacks change its devices
          // before posting it again.
          setUpdatedDevicesList(listOfDevices)

    }



    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, color : Int, course : Float): Bitmap {
        // The `!!` throws if the resource cannot be loaded. `color` is a colour resource id,
        // resolved on the next line.
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        drawable.setTint(ContextCompat.getColor(context, color))
        val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
        // The drawable is drawn at its intrinsic size into an ARGB_8888 bitmap before rotating.
        val bitmap = Bitmap.createBitmap(wrappedDrawable.intrinsicWidth, wrappedDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        wrappedDrawable.setBounds(0, 0, canvas.width, canvas.height)
        wrappedDrawable.draw(canvas)
        val matrix = Matrix()
        // Rotating by 45 degrees turns a 48x48 arrow into a bitmap of about 68x68, because
        // createBitmap sizes the result to the rotated bounds.
        matrix.postRotate(course)
        return Bitmap.createBitmap(
            bitmap,
            0, 0,
            bitmap.width, bitmap.height,
            matrix, true
        )


    }




    fun setPoisMarkersList (poisList : List<Marker>) {
        // Replaces the contents rather than the list itself, so the list handed out by
        // poisMarkerList stays the one in use.
        poiMarkersList.clear()
        poiMarkersList.addAll(poisList)
    }




}
