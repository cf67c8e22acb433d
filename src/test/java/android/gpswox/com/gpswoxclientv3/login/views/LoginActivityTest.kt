/*
 * Checks that the login screen shows the remembered credentials and that an empty password later
 * pushed into the LiveData does not wipe out what the user typed.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.content.Context
import android.widget.EditText
import com.smartgpsclient.v2.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun fillsRememberedUsernameAndPasswordAndSkipsEmptyValues() {
        val app = RuntimeEnvironment.getApplication()
        // Writes to the same preferences file that ShPref.init opens, and commits synchronously
        // before the activity is built, so onCreate reads these values.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("username", "alice").putString("password", "secret").commit()
        // setup() drives the activity through create, start and resume, so the LiveData observers
        // are active and have already received the stored values.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = activity.findViewById<EditText>(R.id.etPassword)
        assertEquals("alice", activity.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals("secret", password.text.toString())

        // The user's text is set first; assigning "" afterwards must leave it unchanged, so an
        // empty value is ignored rather than copied into the field.
        password.setText("typed")
        activity.password.value = ""
        assertEquals("typed", password.text.toString())
    }
}
