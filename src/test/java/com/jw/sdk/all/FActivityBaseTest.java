/*
 * Drives the agreement flow that AllPlugin.initActivity opens over a Robolectric activity. It
 * covers the four links of the agreement dialog, the agree path that stores a flag and asks for
 * storage, and the disagree path through a second dialog. Every test reaches the first dialog
 * through agreementDialog, which waits until the latest dialog is an FXTTAlertDialog. tearDown
 * hands the same activity to onDestory.
 */
package com.jw.sdk.all;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FActivityBaseTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh plugin; the agree
     * test builds a second plugin to check the stored flag.
     */
    private final AllPlugin plugin = new AllPlugin();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        plugin.onDestory(game);
    }

    private Dialog agreementDialog() throws Exception {
        plugin.initActivity(game);
        // The test waits for the dialog rather than reading getLatestDialog at once, so the helper
        // still works if the dialog appears after initActivity returns.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof FXTTAlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachLinkOpensItsDownloadedOrBundledText() throws Exception {
        // Only user.txt is downloaded before the dialog opens. The first link therefore shows the
        // served text with its bold tags rendered away, and the other three links fall back to
        // bundled texts.
        FUtils.downloadFile(game, Host.serveText("<b>已下载的用户协议</b>"), "user.txt");
        TextView content = agreementDialog().findViewById(R.id.fx_tv_new_rule);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策", "儿童隐私保护指引", "第三方信息共享清单"};
        // A bundled text's title line ends in a line break, which the dialog shows as a space.
        String[] texts = {"已下载的用户协议", "隐私政策 ", "儿童隐私保护指引 ", "第三方信息共享清单 "};
        assertEquals(4, links.length);
        for (int i = 0; i < 4; i++) {
            // Each click opens a new AlertDialog, so the latest dialog after onClick belongs to
            // link i; titles and texts are listed in link order.
            links[i].onClick(content);
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(titles[i], shadowOf(shown).getTitle().toString());
            assertTrue(text(shown, R.id.fx_tv_user).startsWith(texts[i]));
        }
    }

    @Test
    public void agreeingStoresTheFlagAndAsksForStorageOnce() throws Exception {
        agreementDialog().findViewById(R.id.fx_btn_realname_ok).performClick();
        assertTrue(FActivityBase.checkHasAgreeEnter(game));
        AlertDialog permission = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限说明", shadowOf(permission).getTitle().toString());
        // The negative button of this explanation dialog is what leads to the storage request with
        // code 321, which is read after idling.
        permission.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleFor(0);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(321, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A second plugin on the same activity now finds the flag stored. It must show no dialog
        // within a second of idle time, and comparing the counts of shown dialogs catches any new
        // one.
        int shown = ShadowDialog.getShownDialogs().size();
        AllPlugin again = new AllPlugin();
        again.initActivity(game);
        Host.idleFor(1000);
        again.onDestory(game);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disagreeingOpensTheSecondDialogWhoseFirstButtonGoesBack() throws Exception {
        agreementDialog().findViewById(R.id.fx_btn_realname_next).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(second, R.id.fx_id_real_tip));
        assertEquals(game.getString(R.string.agreeTip_title), text(second, R.id.fx_tv_new_rule));
        // The first button of the second dialog goes back instead of agreeing: a new dialog
        // instance shows protection_view_text and the flag stays unset.
        second.findViewById(R.id.fx_btn_realname_ok).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(second, again);
        assertEquals(game.getString(R.string.protection_view_text), text(again, R.id.fx_tv_new_rule));
        assertTrue(!FActivityBase.checkHasAgreeEnter(game));
    }
}
