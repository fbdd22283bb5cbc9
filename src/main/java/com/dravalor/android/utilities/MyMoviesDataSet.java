/*
 * Mutable pair of a numeric id and an SD or HD quality, the row type that MyMoviesDatabase writes
 * and reads.
 */
package com.dravalor.android.utilities;

public class MyMoviesDataSet
{
    public static enum Quality {SD,HD};

    public long _id;
    public Quality _quality;

    public Quality getQuality()
    {
        return _quality;
    }

    public void setQuality(Quality _quality)
    {
        this._quality = _quality;
    }

    public long getId()
    {
        return _id;
    }

    public void setId(long _id)
    {
        this._id = _id;
    }

    public MyMoviesDataSet(long id, Quality q)
    {
        _id = id;
        _quality =q;
    }

    @Override
    public String toString()
    {
        // Appends to Object's class-and-hash text; a null quality makes name() throw
        // NullPointerException.
        String ans = super.toString();
        ans+= "ID: " + _id + " Quality: " + _quality.name();

        return ans;
    }
}
