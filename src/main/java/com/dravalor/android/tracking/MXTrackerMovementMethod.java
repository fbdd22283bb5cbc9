/*
 * A link movement method that logs link taps through MXTracker. getInstance keeps one instance per
 * tag in a static map until dispose removes it, so every TextView given the same tag shares that
 * instance. On a touch release the method finds the clickable span under the finger and sends a
 * GUI event labelled with the tag and the URL. It then passes the event on to LinkMovementMethod,
 * so tracking never consumes the touch.
 */
package com.dravalor.android.tracking;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Opens links like LinkMovementMethod and reports each tapped link as a GUI event, labelled with
 * the tag the instance was got for and the link's URL.
 */
public class MXTrackerMovementMethod extends LinkMovementMethod {

    /**
     * The map is guarded by the class lock, which the synchronized getInstance and the block in
     * dispose both take.
     */
    private static final HashMap<String, MXTrackerMovementMethod> instances = new HashMap<String, MXTrackerMovementMethod>();

    private final String tag;

    private MXTrackerMovementMethod(String tag) {
        this.tag = tag;
    }

    /**
     * @param tag names the text whose links are tracked, e.g. "register"
     * @return the one instance for this tag until it is disposed
     */
    public static synchronized MXTrackerMovementMethod getInstance(String tag) {
        MXTrackerMovementMethod instance = instances.get(tag);
        if (instance == null) {
            instance = new MXTrackerMovementMethod(tag);
            instances.put(tag, instance);
        }
        return instance;
    }

    /**
     * After dispose, the next getInstance for the tag creates a new instance; views that still
     * hold this one keep tracking under the same tag.
     */
    public void dispose() {
        synchronized (MXTrackerMovementMethod.class) {
            instances.remove(tag);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // the same hit test LinkMovementMethod makes before it follows a link
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length != 0) {
                // Only the first span at the offset is reported. A clickable span that is not a
                // URLSpan is tracked with an empty URL, which leaves the tag followed by a
                // trailing space as the label.
                String url = links[0] instanceof URLSpan ? ((URLSpan) links[0]).getURL() : "";
                MXTracker.trackEvent(TrackingConstants.CATEGORY_GUI, TrackingConstants.ACTION_LINK_CLICKED, tag + " " + url);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
