/*
 * Initialises ShPref with the application context at process start, before any activity reads it.
 */
package android.gpswox.com.gpswoxclientv3

import android.app.Application
import net.alexandroid.shpref.ShPref

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ShPref.init(this)
    }
}
