/*
 * Holds the login username and password as LiveData. onCreate inflates the layout, attaches one
 * observer to each field with this activity as lifecycle owner, then loads both values from
 * ShPref. LiveData hands each observer the loaded value once the activity is started, so the
 * observers decide what reaches the screen.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.os.Bundle
import androidx.core.app.ComponentActivity
import androidx.lifecycle.MutableLiveData
import com.smartgpsclient.v2.R
import net.alexandroid.shpref.ShPref

class LoginActivity : ComponentActivity() {

    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        username.observe(this, LoginUsernameObserver(this))
        password.observe(this, LoginPasswordObserver(this))
        username.value = ShPref.getString("username")
        password.value = ShPref.getString("password")
    }
}
