package com.dravalor.android.views.cachingadapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravalor.android.logging.Debug;

/**
 * This class asynchronously shows Bitmaps in the ImageView.
 */
class AsyncImageViewWrapper {

    private static final String TAG = AsyncImageViewWrapper.class.getSimpleName();

    private ImageView _imageView = null;
    private Animation _fadeInAnim = null;
    
    /** Id of the image which has been requested. If another Bitmap is received and its id is not the same as this Id it will never be set into the ImageView */
    protected int _currentImageId = 0;

    public AsyncImageViewWrapper(ImageView view) {
        _imageView = view;
    }

    public void setFadeInAnimation(Animation anim) {
      _fadeInAnim = anim;  
    }
    
    public void setFadeInAnimation(int animId) {
        _fadeInAnim = AnimationUtils.loadAnimation(_imageView.getContext(), animId);
      }
    
    /**
     * Tries to set the Bitmap into the image view, but only if imageId is the same as the
     * currentImageId which was set in prepareForImageBitmap()
     * @param bmp
     * @param imageId
     */
    public void setImageBitmap(Bitmap bmp, int imageId) {
        // Results for any id other than the last prepared one are dropped, so stale loads never
        // replace a newer image.
        if(_currentImageId == imageId) {
            
            // A null bitmap is refused for an id that already got an image, so a late null cannot
            // blank it.
            if(!(bmp == null && _idForOldImage == imageId))
            {
                setImageBitmap(bmp);
                _idForOldImage = imageId;
            }
            else
                Debug.e(TAG, "empty view prohibitted: " + imageId);
        }
    }

    private void setImageBitmap(Bitmap bm) {
        _imageView.setImageBitmap(bm);
        onAsyncBitmapSet(bm);
    }
    
    protected void onAsyncBitmapSet(Bitmap bmp) {
        if(bmp != null) {
            
            // Only a switch from empty to an image runs the fade-in. Replacing one image with
            // another shows it directly.
            if(_isNullBitmapSet) {
                if(_fadeInAnim != null)
                    _imageView.setAnimation(_fadeInAnim);
                
                _imageView.setVisibility(View.VISIBLE);
            }
            
            _isNullBitmapSet = false;
        
        } else {
            _isNullBitmapSet = true;
            // INVISIBLE keeps the view's layout space while empty.
            _imageView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void prepareForImageBitmap(int imageId) {
        _currentImageId = imageId;
    }
    
    
    /** This handler can be used to set Images called asynchronously. This handler MUST have been called with the current Image id which
     * was set with prepareForImageBitmap()
     */
    protected Handler _asyncSetImageBitmapHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A null obj fails instanceof and is dropped, so async calls never hide the view.
            if(msg.obj instanceof Bitmap) {
                setImageBitmap((Bitmap)msg.obj, msg.what);
            }
        }
    };
    
    public void setImageBitmapAsync(Bitmap bmp, int imageId) {
        // what carries the image id and obj the bitmap. The handler runs on the thread that
        // created this wrapper.
        Message.obtain(_asyncSetImageBitmapHandler, imageId, bmp).sendToTarget();
    }
    
    /** The id of the image which was set with prepareForImageBitmap last time*/
    public int getPreparedAsyncImageId() {
        return _currentImageId;
    }
    
    private int _idForOldImage = -1;
    /**
     * Starts true so the first image fades in.
     */
    private boolean _isNullBitmapSet = true;
}
