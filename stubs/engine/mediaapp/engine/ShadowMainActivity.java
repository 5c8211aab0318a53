/*
 * Stand-in for the engine (libMediaApp, not in this repository) under Robolectric: there every
 * native method returns 0, false or null, and this shadow gives MainActivity.getLocalizedString
 * an answer, the key itself.
 */
package mediaapp.engine;

import com.belnevel.mediaapp.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
    @Implementation
    protected String getLocalizedString(String key) {
        return key;
    }
}
