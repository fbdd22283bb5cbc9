package com.dravalor.android.utilities.referencecount;

/**
 * Helper object to reduce the implementation overhead of ref counted objects.
 */
public class ReferenceCounter<T> {

  /**
   * Starts at 0. inc and dec return this, so calls can be chained.
   */
  public int references;
  public T obj;

  public ReferenceCounter(final T obj) {
    this.obj = obj;
    this.references = 0;
  }

  public ReferenceCounter<T> inc() {
    references++;
    return this;
  }

  public ReferenceCounter<T> dec() {
    // Decrementing at zero throws rather than going negative, so the count never drops below 0.
    if (references > 0) {
      references--;
    } else {
      throw new RuntimeException("Reference counter < 0!");
    }
    return this;
  }
}
