package com.dravalor.android.utilities.referencecount;

/**
 * This is a general helper class to reduce boiler plate code when dealing with reference counted objects.
 *
 */
public final class RefCountHelper {

  /**
   * Assigns a reference counted object.
   * Releases the lhs reference counted object while adding a reference to the rhs object.
   *
   * @param  <T>  A derived class of {@link IReferenceCount}.
   *
   * @param lhs variable that is assigned
   * @param rhs object to be assigned
   *
   * @return rhs
   */
  public static <T extends IReferenceCount> T assign(final IReferenceCount lhs, final T rhs) {

    // rhs gets its reference before lhs is released, so assigning an object to itself never
    // frees it. Store the returned value back into the variable passed as lhs.
    if (rhs != null) {
      rhs.addRef();
    }

    if (lhs != null) {
      lhs.release();
    }

    return rhs;
  }

  /**
   * Null safe release of a reference counted object
   *
   * @param t {@link IReferenceCount} object to be released
   *
   * @return return value of t's {@link IReferenceCount#release()} method or 0 if <code>t</code> is null
   */
  public static int safeRelease(final IReferenceCount t) {

    // A null t also yields 0, so a 0 result alone does not show whether t existed.
    int result = 0;

    if (t != null) {
      result = t.release();
    }

    return result;
  }

}
