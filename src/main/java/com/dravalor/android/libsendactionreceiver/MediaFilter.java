/*
 * Splits media into accepted and filtered lists by testing each media's MIME type against a list
 * of approved MIME prefixes. setApprovedMimeTypes must be called with a non-null list before
 * filter, which otherwise throws.
 */
package com.dravalor.android.libsendactionreceiver;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;
import java.util.Locale;

public class MediaFilter {

    /**
     * Inner non-static class, so it is created through a MediaFilter instance; both lists start
     * empty.
     */
    public class FilterResult
    {
        public ArrayList<AndroidMedia> acceptedMedias = new ArrayList<AndroidMedia>();
        public ArrayList<AndroidMedia> filteredMedias = new ArrayList<AndroidMedia>();
    }

    private static final String TAG = MediaFilter.class.getSimpleName();

    private ArrayList<String> _approvedMimes;

    public void setApprovedMimeTypes(ArrayList<String> approvedMimeTypes)
    {
        _approvedMimes = approvedMimeTypes;
    }

    /**
     * Matching is a case-insensitive prefix test: an approved "image/" accepts "IMAGE/PNG",
     * because the lowercased "image/png" starts with "image/". Each media is added at most once,
     * because the inner loop stops at the first match.
     */
    public FilterResult filter(ArrayList<AndroidMedia> mediasToFilter)
    {
        if(_approvedMimes==null) throw new RuntimeException( "use setApprovedMimeTypes to set a list of media which should be accepted" );

        FilterResult filterResult = new FilterResult();
        if(mediasToFilter==null || mediasToFilter.size()==0)
        {
            return filterResult;
        }

        for (AndroidMedia media : mediasToFilter)
        {
            boolean accepted = false;
            // Null media and media without a MIME type land in neither list, so they are absent
            // from the result.
            if(media==null) continue;
            if(media.mimeType==null) continue;

            for (String acceptation : _approvedMimes)
            {
                // Null entries in the approved list are ignored rather than failing the whole
                // filter.
                if(acceptation==null) continue;

                acceptation = acceptation.toLowerCase(Locale.US);
                String mediaType = media.mimeType.toLowerCase(Locale.US);
                Debug.i(TAG, mediaType + " " + acceptation);
                if (mediaType.startsWith(acceptation))
                {
                    filterResult.acceptedMedias.add(media);
                    accepted = true;
                    break;
                }
            }

            if(!accepted)
            {
                filterResult.filteredMedias.add(media);
            }
        }

        return filterResult;
    }
}
