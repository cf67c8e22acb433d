/*
 * Copies each non-empty observed string into the activity's username field.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.widget.EditText
import androidx.lifecycle.Observer
import com.smartgpsclient.v2.R

class LoginUsernameObserver(private val activity: LoginActivity) : Observer<String> {
    override fun onChanged(t: String) {
        // Empty strings are ignored, so any text already in the field stays.
        if(t.isNotEmpty()) activity.findViewById<EditText>(R.id.etUsername).setText(t)
    }
}
