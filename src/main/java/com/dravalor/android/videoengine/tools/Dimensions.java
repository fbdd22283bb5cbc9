/*
 * Holds a width and height pair that can be set only through a constructor, because both setters
 * are private. The no-argument constructor leaves the pair at 0x0.
 */
package com.dravalor.android.videoengine.tools;

public class Dimensions {

    private int _width;
    private int _height;

    public Dimensions() {}

    public Dimensions(int w, int h) {
        setDimensions(w,h);
    }

    public Dimensions(Dimensions d) {
        // Copies both values from the other instance, so later changes to it are not shared.
        setDimensions(d);
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    private void setDimensions(int w, int h) {
        _width = w;
        _height = h;
    }

    private void setDimensions(Dimensions d) {
        _width = d.getWidth();
        _height = d.getHeight();
    }

    @Override
    public String toString() {
        return "dimensions: " + _width + "x" + _height;
    }
}
