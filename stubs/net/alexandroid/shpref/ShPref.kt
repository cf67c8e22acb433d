// Stand-in for the ShPref library, which no registry here serves: the members the app calls,
// over the app's default SharedPreferences.
package net.alexandroid.shpref

import android.content.Context
import android.content.SharedPreferences

object ShPref {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String = prefs.getString(key, "") ?: ""
}
