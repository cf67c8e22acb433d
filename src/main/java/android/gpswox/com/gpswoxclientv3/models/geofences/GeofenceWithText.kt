/*
 * An empty class with no fields; equality between instances is plain reference identity.
 */
package android.gpswox.com.gpswoxclientv3.models.geofences

class GeofenceWithText
