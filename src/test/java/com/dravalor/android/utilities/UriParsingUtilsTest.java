/*
 * Checks how a path is taken from a URI. A file URI yields its own path. A content URI whose
 * provider cannot give a path yields null, and so does a null URI.
 */
package com.dravalor.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paths behind shared URIs: ActionHelper reports a URI as unsupported when its path is null.
 */
@RunWith(RobolectricTestRunner.class)
public class UriParsingUtilsTest {

    @Test
    public void pathOfAFileUriAndNullWhereThereIsNone() {
        final Context context = RuntimeEnvironment.getApplication();
        // For the file scheme the path part of the URI is returned as it is.
        assertEquals("/sdcard/DCIM/clip.mp4", DatabaseUtilities.getPathFromUri(Uri.parse("file:///sdcard/DCIM/clip.mp4"), context));
        // No provider is registered for this authority here, so no path can be found and the
        // result is null.
        assertNull(UriParsingUtils.getPath(context, Uri.parse("content://com.example.nothing/files/3")));
        // The document id "1234-5678:clip.mp4" names a volume other than the primary one, and here
        // it resolves to no path.
        assertNull(UriParsingUtils.getPath(context, Uri.parse("content://com.android.externalstorage.documents/document/1234-5678%3Aclip.mp4")));
        // A null URI is accepted and gives null rather than throwing.
        assertNull(DatabaseUtilities.getPathFromUri(null, context));
    }
}
