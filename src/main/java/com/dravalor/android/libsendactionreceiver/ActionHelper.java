/*
 * Turns a share intent (ACTION_SEND or ACTION_SEND_MULTIPLE) into AndroidMedia records.
 * handleActionSend chooses the single or multiple branch from the intent action. Both branches
 * read EXTRA_STREAM, resolve each Uri to a file path through DatabaseUtilities, look up the media
 * content id for that path, and build the record from the file's absolute path and last-modified
 * time. A Uri whose path cannot be resolved gets no record and is reported to the caller's
 * SendErrorListerner instead.
 */
package com.dravalor.android.libsendactionreceiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.FileUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.io.File;
import java.util.ArrayList;

public class ActionHelper {

    private static final String TAG = ActionHelper.class.getSimpleName();

    /**
     * Callback for each Uri that getPathFromUri cannot map to a path; it is called synchronously
     * during handleActionSend, once per such Uri.
     */
    interface SendErrorListerner {
        void onUriResolveError(Uri uri);
    }

    /**
     * Returns an empty list, never null, when the action is neither send action or the intent has
     * no MIME type. Null entries are dropped, so with three shared Uris of which one fails to
     * resolve, the list holds two records in their original order.
     */
    public static ArrayList<AndroidMedia> handleActionSend(Context context, Intent intent, SendErrorListerner errorListerner)
    {
        ArrayList<AndroidMedia> androidMedias = new ArrayList<>();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            for (AndroidMedia androidMedia : handleSendMultipleMedias(context, intent, errorListerner)) {
                if (androidMedia != null)
                {
                    androidMedias.add(androidMedia);
                }
            }
        }
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            AndroidMedia androidMedia = handleSendSingleMedias(context, intent, errorListerner);
            if (androidMedia != null)
            {
                androidMedias.add(androidMedia);
            }
        }
        return androidMedias;
    }

    private static ArrayList<AndroidMedia> handleSendMultipleMedias(Context context, Intent intent, SendErrorListerner errorListerner)
    {
        ArrayList<AndroidMedia> androidMedias = new ArrayList<AndroidMedia>();
        // Null when the extra is absent, which yields an empty list.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        if(uris!=null)
        {
            for(Uri uri : uris)
            {
                String path = DatabaseUtilities.getPathFromUri(uri, context);
                if(path==null)
                {
                    // The listener is called without a null check, so it must be non-null whenever
                    // a Uri may fail to resolve.
                    errorListerner.onUriResolveError(uri);
                }
                else
                {
                    File file = new File(path);
                    FileUtilities.getMimeType(file);
                    long id = DatabaseUtilities.queryMediaContentId(path, context.getContentResolver());
                    AndroidMedia media = new AndroidMedia(id, file.getAbsolutePath(), file.lastModified(), "");
                    androidMedias.add(media);
                    Debug.i(TAG, "Media recieved: " + media.filename);
                }
            }
        }
        return androidMedias;
    }

    private static AndroidMedia handleSendSingleMedias(Context context, Intent intent, SendErrorListerner errorListerner)
    {
        AndroidMedia media = null;
        // Null when the extra is absent; the method then returns null, which handleActionSend
        // skips.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if(uri!=null)
        {
            String path = DatabaseUtilities.getPathFromUri(uri, context);
            if(path==null)
            {
                errorListerner.onUriResolveError(uri);
            }
            else
            {
                File file = new File(path);
                FileUtilities.getMimeType(file);
                long id = DatabaseUtilities.queryMediaContentId(path, context.getContentResolver());
                media = new AndroidMedia(id, file.getAbsolutePath(), file.lastModified(), "");
                Debug.i(TAG, "Media recieved: " + media.filename);
            }
        }
        return media;
    }
}
