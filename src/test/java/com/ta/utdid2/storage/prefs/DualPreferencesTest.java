/*
 * Tests DualPreferences with local shared preferences named prefs and an external copy under
 * utdid. Each test writes, wipes the local store and starts again. start builds either the primary
 * store, with the last flag false, or the secondary one, with it true.
 */
package com.ta.utdid2.storage.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DualPreferencesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with external storage mounted; the last test overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private DualPreferences start(boolean secondary) {
        return new DualPreferences(context, "utdid", "prefs", false, secondary);
    }

    private void wipeLocal() {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void putAndCommitThenGet() {
        DualPreferences prefs = start(false);
        prefs.putString("id", "v1");
        prefs.commit();
        assertEquals("v1", prefs.getString("id"));
    }

    @Test
    public void primaryStoreComesBackFromExternalAfterWipe() {
        DualPreferences prefs = start(false);
        prefs.putString("id", "v1");
        prefs.commit();
        // The primary test starts once more before wiping, while the secondary test wipes right
        // after commit.
        start(false);
        wipeLocal();
        assertEquals("v1", start(false).getString("id"));
        // On start, the value is also written back into the local store.
        assertEquals("v1", context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("id", ""));
    }

    @Test
    public void secondaryStoreComesBackFromExternalAfterWipe() {
        DualPreferences prefs = start(true);
        prefs.putString("id", "v2");
        prefs.commit();
        wipeLocal();
        assertEquals("v2", start(true).getString("id"));
        assertEquals("v2", context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("id", ""));
    }

    @Test
    public void removeClearsBothStores() {
        DualPreferences prefs = start(false);
        prefs.putString("id", "v1");
        prefs.commit();
        prefs.remove("id");
        prefs.commit();
        assertEquals("", prefs.getString("id"));
        // After the wipe the value must not return, which shows that the removal reached the
        // external copy too.
        wipeLocal();
        assertEquals("", start(false).getString("id"));
    }

    @Test
    public void timestampKeyAndEmptyKeyChangeNothing() {
        DualPreferences prefs = start(false);
        Map<String, ?> before = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getAll();
        // Neither the key t nor the empty key is stored, so the local preferences keep exactly
        // their earlier contents.
        prefs.putString("t", "x");
        prefs.putString("", "x");
        prefs.commit();
        assertEquals(before, context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getAll());
        assertEquals("", prefs.getString(""));
    }

    @Test
    public void localStoreAloneWorksWithoutExternalStorage() {
        // With storage removed, the local store still keeps the value across starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DualPreferences prefs = start(false);
        prefs.putString("id", "v3");
        prefs.commit();
        assertEquals("v3", start(false).getString("id"));
    }
}
