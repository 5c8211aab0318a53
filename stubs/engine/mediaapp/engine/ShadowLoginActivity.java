/*
 * Stand-in for the engine (libMediaApp, not in this repository) under Robolectric: the login
 * field's native filters hand their input back unchanged.
 */
package mediaapp.engine;

import com.belnevel.mediaapp.LoginActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(LoginActivity.class)
public class ShadowLoginActivity extends ShadowActivity {
    @Implementation
    protected String selectLoginInput(String chars) {
        return chars;
    }

    @Implementation
    protected String editLoginInput(String chars) {
        return chars;
    }
}
