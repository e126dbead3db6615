/*
 * Checks two FUtils helpers on a Robolectric activity. downloadFile must write a served text into
 * the agreement folder of the external files dir, and clearAllCache must empty both the internal
 * and external cache dirs.
 */
package com.jw.sdk.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FUtilsTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aDownloadIsSavedUnderTheExternalFilesDir() throws Exception {
        FUtils.downloadFile(game, Host.serveText("第一行\n第二行"), "list.txt");
        File saved = new File(game.getExternalFilesDir(null), "agreement/list.txt");
        // The served text has no trailing newline, yet the saved file ends with one, so "第一行\n第二行"
        // comes back as "第一行\n第二行\n".
        assertEquals("第一行\n第二行\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(saved.getParent(), FUtils.getPath());
    }

    @Test
    public void clearAllCacheEmptiesBothCacheDirs() throws Exception {
        // External storage is reported mounted first so that the external cache dir takes part in
        // the clearing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File inner = new File(game.getCacheDir(), "a/b.txt");
        File outer = new File(game.getExternalCacheDir(), "c.txt");
        inner.getParentFile().mkdirs();
        inner.createNewFile();
        outer.createNewFile();
        FUtils.clearAllCache(game);
        assertFalse(inner.exists());
        assertFalse(outer.exists());
    }
}
