/*
 * Opens FileWebViewActivity for a notice, presses its download button and confirms the dialog. A
 * successful download is saved under the download directory and opened through a file-provider
 * VIEW intent with read permission. A second press on the same title opens the saved copy without
 * asking again. A 404 shows its message as a toast and leaves no file and no started screen.
 */
package com.elretra.manager.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import com.elretra.manager.TestServer;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileWebViewActivityTest {

    /**
     * Only the address changes between calls, while title and file type stay fixed, so the saved
     * copy's name comes from the title and the address's last extension; setup runs the whole
     * create-start-resume lifecycle before the click.
     */
    private FileWebViewActivity clickDownload(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileWebViewActivity.class)
                .putExtra("url", "s.edu-platform.example/file").putExtra("title", "通知")
                .putExtra("ftype", "txt").putExtra("address", address).putExtra("fsize", "1");
        FileWebViewActivity activity = Robolectric.buildActivity(FileWebViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.webview_right).performClick();
        return activity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void downloadsOnceThenOpensTheCopyThroughTheFileProvider() throws Exception {
        TestServer.start();
        FileWebViewActivity activity = clickDownload("files/notice.txt");
        // Checked right after the click and before confirming, so the version cookie is already
        // set when the download is offered.
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.cookieDomain).contains("k12version=v2"));
        confirm();
        // The answer is posted to the main looper, so waitFor keeps idling it until the VIEW
        // intent is queued.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.elretra.manager.qingzhou.fileProvider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(Utils.getDownloadDir(activity), "通知.txt");
        // The saved copy must match the source file under stubs/data byte for byte, compared as
        // default-charset strings.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/files/notice.txt").toPath())), new String(Files.readAllBytes(copy.toPath())));

        // Kept so the check below can prove the second press shows no new confirmation dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        // The copy is found by the title and the name's last extension, also under a dotted folder.
        FileWebViewActivity again = clickDownload("files/v1.2/notice.v2.txt");
        assertSame(asked, ShadowDialog.getLatestDialog());
        // The same content URI as the first open, so the second activity points at the copy
        // already saved.
        assertEquals(view.getData(), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void failedDownloadShowsItsMessageAndOpensNothing() {
        TestServer.start();
        FileWebViewActivity activity = clickDownload("files/missing.pdf");
        confirm();
        // Waits for the failure toast carrying the HTTP status; afterwards no screen may have been
        // started and no file named from the title and the pdf extension may exist.
        TestServer.waitFor(() -> "下载失败:HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(Utils.getDownloadDir(activity), "通知.pdf").exists());
    }
}
