/*
 * Checks that values written through one AppSettings instance are read back by a second instance
 * on the same application, and that clean() empties them for both.
 */
package ru.cydeza.datamosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void keepsSettingsUntilCleaned() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        settings.setString("name", "value");
        settings.setBoolean("accepted", true);
        // A separate instance seeing the values shows they are stored outside the object rather
        // than in its fields.
        AppSettings again = new AppSettings(RuntimeEnvironment.getApplication());
        assertEquals("value", again.getString("name"));
        assertTrue(again.getBoolean("accepted"));

        // After clean() on the first instance, the other reads a missing string as null and a
        // missing boolean as false.
        settings.clean();
        assertNull(again.getString("name"));
        assertFalse(again.getBoolean("accepted"));
    }
}
