package com.dravalor.android.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalor.android.logging.Debug;

import java.lang.reflect.Field;

/**
 * This helper class supports calculation algorithms for screen properties.
 */
public class ScreenUtilities {

  private final static String TAG = ScreenUtilities.class.getSimpleName();


  /**
   * This sets the best Grid column width according to the display and item width
   * 
   * @param columnwidth the desired item width
   * @return the column width that was set
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static int setBestGridColumnWidth(GridView grid, int columnwidth) {
    int gridHorizontalSpace;

    // API version check for using getHorizontalSpacing()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // getHorizontalSpacing exists from API 16 on; older devices treat the spacing as 0.
      gridHorizontalSpace = grid.getHorizontalSpacing();
    } else {
      gridHorizontalSpace = 0;
    }

    int columnWidth;
    int numColumns;

    float horizontalSpacePadding = grid.getPaddingLeft() + grid.getPaddingRight();

    // Example: width 1000, padding 40, desired 200, spacing 10 gives round(960 / 210) = 5 columns.
    numColumns = Math.max(1, Math.round(((float) grid.getWidth() - horizontalSpacePadding) / (columnwidth + gridHorizontalSpace)));

    float horizontalSpace = (numColumns - 1) * gridHorizontalSpace;
    // Continuing the example: 4 gaps take 40, so each column is round((1000 - 40 - 40) / 5) = 184.
    columnWidth = Math.max(0, Math.round((grid.getWidth() - horizontalSpace - horizontalSpacePadding) / numColumns));

    // Saved before the column count changes, so the same first item is still shown after the
    // relayout.
    int firstItemIndex = grid.getFirstVisiblePosition();

    grid.setNumColumns(numColumns);
    grid.setColumnWidth(columnWidth);
    grid.setSelection(firstItemIndex);

    return columnWidth;
  }
  
  
  /**
   * Lets a Linearlayout with orientation VERTICAL scale its content down to match the container/screen size
   */
  public static void scaleDownContainerContentVertical(LinearLayout container) {
   
    if(container.getOrientation() == LinearLayout.VERTICAL) {
      
      Debug.i(TAG, "scaleDown: containerHeight = "+container.getHeight() );
      Debug.i(TAG, "scaleDown: childCOunt = "+ container.getChildCount());
      int childHeightSum = 0;
      for(int i = 0; i < container.getChildCount(); i++){
        View child = container.getChildAt(i);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        
        int childHeight;
        // A negative height is MATCH_PARENT or WRAP_CONTENT, so the measured height is used
        // instead.
        if(params.height < 0 ) {
          childHeight = child.getHeight();
        } else {
          childHeight = params.height;
        }
        Debug.i(TAG, "scaleDown: childHeight = "+childHeight );
        
        
        // if height param of layout is invalid (could be match_parent or wrap_content), we may need to calculate the true height
        if(params.height<0 && child instanceof TextView) {
          TextView tv = (TextView)child;
          // Estimates the text height with 2% extra per line, e.g. 3 lines of 20px give round(3 *
          // 20.4) = 61.
          childHeight = Math.round(((float)tv.getLineCount()) *  (tv.getLineHeight() *1.02f));
          Debug.i(TAG, "scaleDown: (TextView)childHeight = "+childHeight );
        }
        
        childHeightSum += childHeight;
        // account for layout margins
        if(params instanceof ViewGroup.MarginLayoutParams) {
          childHeightSum += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
          childHeightSum += ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        
      } //for
      
      
      // Content is only ever scaled down, never up.
      if(childHeightSum > container.getHeight()) {
        Debug.i(TAG, "scaleDown: need to scale... childHeightSum="+childHeightSum+ " containerHeight="+container.getHeight());
        // we need to scale down the content
        float scaleKoef = ((float)container.getHeight() / (float)childHeightSum);
        
        for(int i = 0; i < container.getChildCount(); i++){
          View child = container.getChildAt(i);
          ViewGroup.LayoutParams params = child.getLayoutParams();
          
          // Only fixed heights are scaled; MATCH_PARENT and WRAP_CONTENT are left to the layout.
          if(params.height > 0) {
            params.height = Math.round(((float)params.height * scaleKoef));
          }
          
          // test for view type and handle accordingly
          if(child instanceof TextView) {
            ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)child).getTextSize() * scaleKoef);
          } else if(child instanceof Button) {
            ((Button)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Button)child).getTextSize() * scaleKoef);
          } else if(child instanceof EditText) {
            ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((EditText)child).getTextSize() * scaleKoef);
          }
          
          // scale margins
          if(params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = Math.round(((ViewGroup.MarginLayoutParams) params).topMargin * scaleKoef);
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = Math.round(((ViewGroup.MarginLayoutParams) params).bottomMargin * scaleKoef);
          }
          
          // Setting the params again makes the changed height and margins take effect in a new
          // layout pass.
          child.setLayoutParams(params);
          
        } // for
        
        
      }
      
    }
    
    
  }

  /**
   * Converts dp to pixel
   * 
   * @param res Resources
   * @return the size in pixels
   */
  public static int dipToPix(float dp, Resources res) {
    // Get the screen's density scale
    final float scale = res.getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (dp * scale + 0.5f);
  }


  /**
   * Returns the global default Display of the app
   * 
   * @param context Context
   * @return Display
   */
  public static Display getDisplay(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay();
  }


  /**
   * test whether the device has a big screen, i.e. a large or xlarge screen layout with a diagonal of at least 6 inches.
   * 
   * @return true when the screen is big.
   */
  public static boolean hasBigScreen(Display display, Resources res) {

    
 // Compute screen size
    DisplayMetrics dm = new DisplayMetrics();

    display.getMetrics(dm);
    float screenWidth = dm.widthPixels;
    float screenHeight = dm.heightPixels;
    // Diagonal in inches from pixels and rounded dpi, e.g. 1280x800 at 160 dpi gives sqrt(8² + 5²)
    // ≈ 9.4.
    double size = Math.sqrt(Math.pow((double) screenWidth / Math.round(dm.xdpi), 2) + Math.pow((double) screenHeight / Math.round(dm.ydpi), 2));

    // Tell whether it's a tablet or a phone
    switch (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        return false;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        // Only large and xlarge layouts can count as big, and then only from a 6 inch diagonal;
        // all others are false whatever their size.
        return size >= 6;
      default:
        return false;
    }
  }


  /**
   * checks if the device is a big screen device
   * 
   * @param minimumWidthDp width in dp
   * @param context Context to check the device capabilities
   * @return true when the smallest screen width of the device is at least the specified minimumWidthDp
   */
  public static boolean isSmallestWidthDp(int minimumWidthDp, Context context) {
    boolean result = false;

    try {

      // smallestScreenWidthDp exists from API 13 on. On older devices, or if the reflective read
      // fails, the result stays false.
      if (Build.VERSION.SDK_INT >= 13) {
        // via reflection
        Configuration con = context.getResources().getConfiguration();
        Field fSmallestScreenWidthDp = con.getClass().getDeclaredField("smallestScreenWidthDp");
        int smallestScreenWidthDp = fSmallestScreenWidthDp.getInt(con);

        result = smallestScreenWidthDp >= minimumWidthDp;
      }

    } catch (Exception ignoreException) {
    }

    return result;
  }


  /**
   * test whether the display has a tablet orientation. This tries to ignore handheld devices that are held at an tablet oriented
   * position.
   * 
   * @return true when the window manager display rotation is a tablet orientation.
   */
  public static boolean hasTabletOrientation(Display display) {
    boolean result = false;

    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);

    float width = dm.widthPixels;
    float height = dm.heightPixels;
    switch (display.getRotation()) {
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
        // At rotation 0 or 180 a wider-than-tall display, and at 90 or 270 a taller-than-wide one,
        // has a landscape natural orientation.
        result = (width > height);
        break;
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        result = (width < height);
        break;
      default:
        // this is unknown.
        result = false;
    }

    return result;
  }


  /**
   * Sets the brightness of the screen to maximum. This is usually done for special cases e.g. preview
   */
  public static void setWindowBrightnessToMax(Window wnd) {
    WindowManager.LayoutParams layout = wnd.getAttributes();
    // 1.0 is full brightness for this window only.
    layout.screenBrightness = 1.f;
    wnd.setAttributes(layout);
  }


  /**
   * Sets the brightness of the screen to default. This is usually done after setWindowBrightnessToMax
   */
  public static void setWindowBrightnessToDefault(Window wnd) {
    WindowManager.LayoutParams layout = wnd.getAttributes();
    // A negative value hands brightness back to the user's system setting.
    layout.screenBrightness = -1.f;
    wnd.setAttributes(layout);
  }


  /**
   * tries to guess the density name of the device by density
   * 
   * @return the density name, e.g. "hdpi"
   */
  public static String getDensityName(Context context) {
    /*
     * ANDROID DPI DENSITY A GUIDE VALUE dpi 120, 0.75 160, 1.0 240, 1.5 320, 2.0 480, 3.0 640, 4.0
     * 
     * ACTUAL VALUES
     * 
     * ldpi 0.75 mdpi 1.0 hdpi 1.5 xhdpi 2.0
     */
    float density = context.getResources().getDisplayMetrics().density;
    String result = "";

    // Thresholds are tested from the highest down, so the first match wins, e.g. 2.625 gives
    // "xhdpi" and 0.75 gives "ldpi".
    if (density >= 4.0) {
      result = "xxxhdpi";
    } else if (density >= 3.0) {
      result = "xxhdpi";
    } else if (density >= 2.0) {
      result = "xhdpi";
    } else if (density >= 1.5) {
      result = "hdpi";
    } else if (density >= 1.0) {
      result = "mdpi";
    } else {
      result = "ldpi";
    }

    return result;
  }
}
