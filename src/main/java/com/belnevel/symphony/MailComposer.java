/*
 * Builds and launches a send intent from addresses, subject, body and in-memory attachments, and
 * tells native code when the composing activity has returned. The constructor stores the message,
 * and AttachFile queues name and data pairs. Show writes each pair to a file in the app's files
 * directory, exposes those files through FileProvider content URIs, and starts a chooser for a
 * result after handing itself to the activity. When the activity calls OnMailComposingFinished,
 * the attachment files are deleted and the native callback fires with the stored pointer.
 */
package com.belnevel.symphony;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailComposer {
    /**
     * Request code the chooser is started with, so its result can be told apart in
     * onActivityResult.
     */
    public static   int     REQUEST_CODE = 0x8ACD;

    private         long    mCppPointer = 0;
    private         SymphonyActivity mActivity = null;
    private         String  mSubject;
    private         String  mBody;
    private         boolean mIsBodyHtml;
    private         String  mAppSelector = null;

    private         String[] mToArray = null;
    private         String[] mCcArray = null;
    private         String[] mBccArray = null;
    /**
     * Parallel lists: entry i of the names matches entry i of the data, which AttachFile keeps by
     * always adding to both.
     */
    private List<String>    mAttachmentsFileName = new ArrayList<String>();
    private List<byte[]>    mAttachmentsFileData = new ArrayList<byte[]>();

    public MailComposer(long cppPointer, SymphonyActivity activity,
                        String appSelector,
                        String[] toArray,
                        String[] ccArray,
                        String[] bccArray,
                        String subject,
                        String body,
                        boolean isBodyHtml) {
        mCppPointer = cppPointer;
        mActivity = activity;

        mAppSelector = appSelector;

        mToArray = toArray;
        mCcArray = ccArray;
        mBccArray = bccArray;

        mSubject = subject;
        mBody = body;
        mIsBodyHtml = isBodyHtml;
    }

    public void AttachFile(final String fileName, final byte[] data) {
        mAttachmentsFileName.add(fileName);
        mAttachmentsFileData.add(data);
    }

    public void Show()
    {
        Intent i = new Intent();

        // With attachments, the files are written first so the FileProvider URIs point at existing
        // content.
        if(mAttachmentsFileName != null && !mAttachmentsFileName.isEmpty()) {
            createAttachmentFiles();

            String fileProviderAuthorities = mActivity.getPackageName() + ".fileprovider";

            ClipData clipData = null;
            ArrayList<Uri> fileUriArray = new ArrayList<Uri>();
            for (String fileName : mAttachmentsFileName) {
                try {
                    File file = new File(mActivity.getFilesDir(), fileName);

                    // Throws if the file lies outside the paths configured for this authority;
                    // that attachment is then skipped and the others are still sent.
                    Uri fileUri = FileProvider.getUriForFile(mActivity, fileProviderAuthorities, file);

                    fileUriArray.add(fileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first URI creates the ClipData and later ones are added to it, so the read grant
            // below covers every attachment. If no URI was resolved, clipData stays null.
            for(int index = 0; index < fileUriArray.size(); ++index) {
                if(index == 0) {
                    clipData = ClipData.newRawUri("", fileUriArray.get(0));
                }
                else {
                    clipData.addItem(new ClipData.Item(fileUriArray.get(index)));
                }
            }

            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriArray);

            i.setClipData(clipData);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // SEND_MULTIPLE is used even for a single attachment, because EXTRA_STREAM holds a
            // list.
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
        }
        else
        {
            i.setAction(Intent.ACTION_SEND);
        }


        if(mToArray != null && mToArray.length > 0) {
            i.putExtra(Intent.EXTRA_EMAIL, mToArray);
        }
        if(mCcArray != null && mCcArray.length > 0) {
            i.putExtra(Intent.EXTRA_CC, mCcArray);
        }
        if(mBccArray != null && mBccArray.length > 0) {
            i.putExtra(Intent.EXTRA_BCC, mBccArray);
        }

        if(mSubject != null && !mSubject.isEmpty()) {
            i.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        }

        if(mBody != null && !mBody.isEmpty()) {
            // HTML bodies are sent as styled text parsed by Html.fromHtml. With no body at all,
            // the type message/rfc822 is used.
            if(mIsBodyHtml == true) {
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody));
            }
            else {
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, mBody);
            }
        }else
        {
            i.setType("message/rfc822");
        }

        try {
            // The activity is given this composer before the chooser starts.
            mActivity.startWaitingMailComposerResult(this);

            Intent chooseIntent = Intent.createChooser(i, mAppSelector);
            mActivity.startActivityForResult(chooseIntent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Hide() {

    }

    /**
     * Runs after the chooser returns: it removes the attachment files, then notifies native code.
     */
    public void OnMailComposingFinished() {
        deleteAttachmentFiles();

        OnMailComposingFinished(mCppPointer);
    }

    /**
     * Deletes any same-named file first, then writes the whole array. With duplicate names, the
     * later data wins and both URIs point at the same file. A write error is only printed, which
     * can leave a partial file.
     */
    private void createAttachmentFile(final String fileName, final byte[] data) {
        File dir = mActivity.getFilesDir();
        File file = new File(dir, fileName);
        if(file.exists()){
            file.delete ();
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {}
        }
    }

    private void createAttachmentFiles() {
        // If the lists ever differ in length, no files are written.
        if(mAttachmentsFileName.size() != mAttachmentsFileData.size())
            return;

        for(int index = 0; index < mAttachmentsFileName.size(); ++index) {
            createAttachmentFile(mAttachmentsFileName.get(index), mAttachmentsFileData.get(index));
        }
    }

    /**
     * Removes every named file; the name and data lists are kept, so a second Show writes them
     * again.
     */
    private void deleteAttachmentFiles() {
        File dir = mActivity.getFilesDir();
        for (String fileName : mAttachmentsFileName) {
            File file = new File(dir, fileName);

            if (file.exists()) {
                file.delete();
            }
        }
    }

    private native void OnMailComposingFinished(long cppPointer);

}
