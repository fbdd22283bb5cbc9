package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

/**
 * Stand-in for ShowcaseView as the tutorial uses it: the served library (5.4.3) holds this class
 * without the previous/next buttons, the click-through to the showcased view and the
 * circle-click-is-next behaviour that the tutorial calls. An overlay over the activity that dims
 * everything but a circle around the target (drawn and animated by the served library's
 * StandardShowcaseDrawer and AnimatorAnimationFactory), with a title, a text, and the skip,
 * previous and next buttons.
 */
public class ShowcaseView extends RelativeLayout
{
    private final StandardShowcaseDrawer showcaseDrawer;
    private final AnimationFactory animationFactory = new AnimatorAnimationFactory();
    private final TextView titleView;
    private final TextView textView;
    private final Button skipButton;
    private final Button prevButton;
    private final Button nextButton;

    private Target target;
    private int showcaseX = -1;
    private int showcaseY = -1;
    private Bitmap bitmapBuffer;
    private OnClickListener nextListener;
    private boolean allowViewOnClick;
    private boolean nextOnCircleClick;

    protected ShowcaseView(final Context context)
    {
        super(context);
        showcaseDrawer = new StandardShowcaseDrawer(getResources(), context.getTheme());
        setWillNotDraw(false);

        final LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setId(View.generateViewId());
        buttonBar.setGravity(Gravity.END);
        prevButton = new Button(context);
        prevButton.setVisibility(GONE);
        nextButton = new Button(context);
        nextButton.setVisibility(GONE);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (nextListener != null)
                {
                    nextListener.onClick(v);
                }
            }
        });
        skipButton = (Button) LayoutInflater.from(context).inflate(R.layout.showcase_button, buttonBar, false);
        skipButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                hide();
            }
        });
        buttonBar.addView(prevButton);
        buttonBar.addView(nextButton);
        buttonBar.addView(skipButton);
        final LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(buttonBar, barParams);

        final LinearLayout textBlock = new LinearLayout(context);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.text_padding);
        textBlock.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        textView = new TextView(context);
        textBlock.addView(titleView);
        textBlock.addView(textView);
        final LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ABOVE, buttonBar.getId());
        addView(textBlock, textParams);
    }

    /**
     * Applies a style with the ShowcaseView attributes (sv_backgroundColor, sv_showcaseColor,
     * sv_buttonText, sv_titleTextAppearance, sv_detailTextAppearance).
     */
    public void setStyle(final int theme)
    {
        final TypedArray styled = getContext().obtainStyledAttributes(theme, R.styleable.ShowcaseView);
        showcaseDrawer.setBackgroundColour(styled.getColor(R.styleable.ShowcaseView_sv_backgroundColor, Color.argb(128, 80, 80, 80)));
        final int showcaseColour = styled.getColor(R.styleable.ShowcaseView_sv_showcaseColor, Color.parseColor("#33B5E5"));
        showcaseDrawer.setShowcaseColour(showcaseColour);
        // the served button is white (text too): tinted with the showcase colour, as the served class does
        skipButton.getBackground().setColorFilter(showcaseColour, PorterDuff.Mode.MULTIPLY);
        final CharSequence buttonText = styled.getText(R.styleable.ShowcaseView_sv_buttonText);
        skipButton.setText(buttonText != null ? buttonText : getContext().getText(android.R.string.ok));
        titleView.setTextAppearance(getContext(), styled.getResourceId(R.styleable.ShowcaseView_sv_titleTextAppearance, R.style.TextAppearance_ShowcaseView_Title));
        textView.setTextAppearance(getContext(), styled.getResourceId(R.styleable.ShowcaseView_sv_detailTextAppearance, R.style.TextAppearance_ShowcaseView_Detail));
        styled.recycle();
        invalidate();
    }

    /**
     * Moves the circle to the target; a null target shows no circle.
     */
    public void setTarget(final Target target)
    {
        setShowcase(target, false);
    }

    public void setShowcase(final Target target, final boolean animate)
    {
        this.target = target;
        if (target == null)
        {
            setShowcasePosition(-1, -1);
            return;
        }
        // The target's point is in window coordinates; it is read once this view is laid out.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (ShowcaseView.this.target != target)
                {
                    return;
                }
                final int[] location = new int[2];
                getLocationInWindow(location);
                final Point point = target.getPoint();
                point.offset(-location[0], -location[1]);
                if (animate && showcaseX >= 0)
                {
                    animationFactory.animateTargetToPoint(ShowcaseView.this, point);
                }
                else
                {
                    setShowcasePosition(point.x, point.y);
                }
            }
        });
    }

    public Target getTarget()
    {
        return target;
    }

    public void setShowcasePosition(final int x, final int y)
    {
        showcaseX = x;
        showcaseY = y;
        invalidate();
    }

    public int getShowcaseX()
    {
        return showcaseX;
    }

    public int getShowcaseY()
    {
        return showcaseY;
    }

    public void setShowcaseX(final int x)
    {
        setShowcasePosition(x, showcaseY);
    }

    public void setShowcaseY(final int y)
    {
        setShowcasePosition(showcaseX, y);
    }

    public void setContentTitle(final CharSequence title)
    {
        titleView.setText(title);
    }

    public void setContentText(final CharSequence text)
    {
        textView.setText(text);
    }

    /**
     * Text of the skip button, which hides the showcase unless overrideButtonClick replaces that.
     */
    public void setButtonText(final CharSequence text)
    {
        skipButton.setText(text);
    }

    public void overrideButtonClick(final OnClickListener listener)
    {
        skipButton.setOnClickListener(listener);
    }

    /**
     * Called by the next button, and by a tap on the circle when setNextOnCircleClick is on.
     */
    public void setNextListener(final OnClickListener listener)
    {
        nextListener = listener;
    }

    /**
     * When on, touches on the circle reach the view beneath it.
     */
    public void setAllowViewOnClick(final boolean allow)
    {
        allowViewOnClick = allow;
    }

    public void setNextOnCircleClick(final boolean nextOnCircleClick)
    {
        this.nextOnCircleClick = nextOnCircleClick;
    }

    public void setPrevButtonText(final CharSequence text)
    {
        prevButton.setText(text);
        prevButton.setVisibility(VISIBLE);
    }

    public void setPrevButtonListener(final OnClickListener listener)
    {
        prevButton.setOnClickListener(listener);
    }

    public void hidePrevButton()
    {
        prevButton.setVisibility(GONE);
    }

    public void setNextButtonText(final CharSequence text)
    {
        nextButton.setText(text);
        nextButton.setVisibility(VISIBLE);
    }

    public void setNextButtonEnabled(final boolean enabled)
    {
        nextButton.setEnabled(enabled);
    }

    public void hideNextButton()
    {
        nextButton.setVisibility(GONE);
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    /**
     * Takes the showcase off the screen; a new one is built for the next showing.
     */
    public void hide()
    {
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing()
    {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    private boolean hasShowcase()
    {
        return target != null && showcaseX >= 0 && showcaseY >= 0;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        if (getWidth() > 0 && getHeight() > 0)
        {
            if (bitmapBuffer == null || bitmapBuffer.getWidth() != getWidth() || bitmapBuffer.getHeight() != getHeight())
            {
                bitmapBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            showcaseDrawer.erase(bitmapBuffer);
            if (hasShowcase())
            {
                showcaseDrawer.drawShowcase(bitmapBuffer, showcaseX, showcaseY, 1f);
            }
            showcaseDrawer.drawToCanvas(canvas, bitmapBuffer);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Touches outside the circle are blocked. On the circle, they reach the view beneath when
     * allowed, or else a tap counts as next when setNextOnCircleClick is on.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (hasShowcase() && Math.hypot(event.getX() - showcaseX, event.getY() - showcaseY) <= showcaseDrawer.getBlockedRadius())
        {
            if (allowViewOnClick)
            {
                return false;
            }
            if (nextOnCircleClick && event.getActionMasked() == MotionEvent.ACTION_UP && nextListener != null)
            {
                nextListener.onClick(this);
            }
        }
        return true;
    }

    public static class Builder
    {
        private final Activity activity;
        private final ShowcaseView showcaseView;

        public Builder(final Activity activity)
        {
            this.activity = activity;
            showcaseView = new ShowcaseView(activity);
            showcaseView.setStyle(R.style.ShowcaseView);
        }

        public Builder setStyle(final int theme)
        {
            showcaseView.setStyle(theme);
            return this;
        }

        public Builder setTarget(final Target target)
        {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setContentTitle(final int resId)
        {
            return setContentTitle(activity.getString(resId));
        }

        public Builder setContentTitle(final CharSequence title)
        {
            showcaseView.setContentTitle(title);
            return this;
        }

        public Builder setContentText(final int resId)
        {
            return setContentText(activity.getString(resId));
        }

        public Builder setContentText(final CharSequence text)
        {
            showcaseView.setContentText(text);
            return this;
        }

        /**
         * Puts the showcase over the activity's content and shows it.
         */
        public ShowcaseView build()
        {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showcaseView.show();
            return showcaseView;
        }
    }
}
