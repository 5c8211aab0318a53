/*
 * Builds MailComposer objects and inspects the chooser each one starts for a result, the send
 * intent inside it with its extras, and the attachment written into the files directory. Sending
 * the chooser's result back to the activity is expected to reach OnMailComposingFinished with the
 * composer's pointer and to delete the attachment file. The second test shows how the send action
 * and MIME type follow from the attachments, the last flag and the subject.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MailComposerTest.ShadowMailNatives.class)
public class MailComposerTest {
    @Implements(MailComposer.class)
    public static class ShadowMailNatives {
        @Implementation protected void OnMailComposingFinished(long p) { Calls.record("OnMailComposingFinished", p); }
    }

    private static final String[] TO = {"support@example.org"};
    private MainActivity mMain;

    @Before
    public void startApp() {
        mMain = App.start();
        Calls.clear();
    }

    @Test
    public void chooserCarriesTheMailAndItsAttachments() throws Exception {
        // Pointer 51, then chooser title, to, cc, an empty bcc, subject, body and a flag; with the
        // flag true the type is text/html, and the empty bcc gives no BCC extra.
        MailComposer mail = new MailComposer(51, mMain, "Send with", TO, new String[] {"cc@example.org"},
                new String[0], "Logs", "<b>See</b> the logs", true);
        // Written as a file named log.txt in the files directory and shared through a content URI.
        mail.AttachFile("log.txt", "line 1".getBytes());
        mail.Show();

        ShadowActivity.IntentForResult chooser = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(MailComposer.REQUEST_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Send with", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/html", send.getType());
        assertArrayEquals(TO, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"cc@example.org"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        assertNull(send.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Logs", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML body arrives as styled text; toString drops the tags.
        assertEquals("See the logs", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // The read grant lets the receiving app open the content URI of the attachment.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Collections.singletonList(Uri.parse("content://tv.lfstrm.insys.fileprovider/files/log.txt")), streams);
        File attachment = new File(mMain.getFilesDir(), "log.txt");
        assertEquals("line 1", new String(java.nio.file.Files.readAllBytes(attachment.toPath())));

        // receiveResult matches the earlier start by its intent, so the result arrives under
        // REQUEST_CODE; the test expects one finished call for pointer 51 and the file gone.
        shadowOf(mMain).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("OnMailComposingFinished 51"), Calls.all());
        assertFalse(attachment.exists());
    }

    @Test
    public void mailWithoutAttachmentsIsAPlainSend() {
        // No attachments and the flag false give a plain SEND as text/plain; an empty subject adds
        // no subject extra.
        new MailComposer(52, mMain, "Send with", TO, null, null, "", "Hello", false).Show();
        Intent send = shadowOf(mMain).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));

        // With a subject and an empty body the type becomes message/rfc822.
        new MailComposer(53, mMain, "Send with", TO, null, null, "Hi", "", false).Show();
        send = shadowOf(mMain).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
    }
}
