/*
 * Writes one value through DualPreferences and wipes the app's shared preferences of the same
 * name. It then starts DualPreferences again and prints the value it reads back.
 */
package com.ta.utdid2.storage.prefs;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Keeps a value, loses the app's own data, and takes the value back from external storage.
 * mvn -q test -Dtest=DualPreferencesExample -Dkey=KEY -Dvalue=VALUE
 */
@RunWith(RobolectricTestRunner.class)
public class DualPreferencesExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // External storage must read as mounted for the copy under utdid/prefs to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String key = System.getProperty("key", "id");

        DualPreferences prefs = new DualPreferences(context, "utdid", "prefs", false, false);
        prefs.putString(key, System.getProperty("value", ""));
        prefs.commit();
        // A second start before the wipe, in the same order as the primary-store test.
        new DualPreferences(context, "utdid", "prefs", false, false);
        System.out.println("external file " + new File(Environment.getExternalStorageDirectory(), "utdid/prefs"));

        // Clears only the private preferences named prefs; the external file stays.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit();
        System.out.println("after wipe, local " + key + " = "
                + context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, ""));
        // Should print the value again, restored from the external file.
        System.out.println("next start " + key + " = "
                + new DualPreferences(context, "utdid", "prefs", false, false).getString(key));
    }
}
