package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;

/**
 * One decoded frame: a counted texture reference plus decoded and requested positions, both in
 * nanoseconds.
 */
public class VideoFrame {
    /**
     * The texture.
     */
    private ITexture texture;

    /**
     * The position.
     * <p>
     * Value is in nanosecond units.
     * </p>
     */
    private long position;

    /**
     * The request position.
     * <p>
     * Value is in nanosecond units.
     * </p>
     */
    private long requestPosition = -1;

    /**
     * Returns the {@link ITexture}.
     *
     * @return   the {@link ITexture}
     */
    public ITexture getTexture() {
        return texture;
    }

    /**
     * Returns the position.
     *
     * @return   the position
     */
    public long getPosition() {
        return position;
    }

    /**
     * Returns the request position.
     *
     * @return   the request position
     */
    public long getRequestPosition() {
        return requestPosition;
    }

    /**
     * Returns whether the following components of this object signalize that the object contains no frame data.
     * <p>
     * Components: position == 0 and texture == null
     * </p>
     *
     * @return   whether the following components of this object signalize that the object contains no frame data
     */
    public boolean isClear() {
        // Ignores requestPosition; a frame at 0 with a texture, or with no texture at a non-zero
        // position, is not clear.
        return position == 0 && texture == null;
    }

    /**
     * Clears this object, i.e. all components are reset to their initial values.
     * <p>
     * The texture reference will be released and is set to null.
     * </p>
     */
    public void clear() {
        // Releases the held reference before dropping it, so clear() can be called repeatedly.
        RefCountHelper.safeRelease(texture);
        texture = null;
        position = 0;
        // -1 means "no request"; a cleared current frame therefore never triggers a backward seek
        // for non-negative positions.
        requestPosition = -1;
    }

    /**
     * Assigns the components of the provided object to this object.
     *
     * @param frame   the object which components should be assigned to this object
     */
    public void assign(final VideoFrame frame) {
        texture = RefCountHelper.assign(texture, frame.getTexture());
        position = frame.getPosition();
        requestPosition = frame.getRequestPosition();
    }

    /**
     * Assigns the provided values to the internal components.
     *
     * @param texture         the texture to assign
     * @param position        the position to assign
     * @param requestPosition the request position to assign
     */
    public void assignFrame(final ITexture texture, final long position, final long requestPosition) {
        this.texture = RefCountHelper.assign(this.texture, texture);
        this.position = position;
        this.requestPosition = requestPosition;
    }
}
