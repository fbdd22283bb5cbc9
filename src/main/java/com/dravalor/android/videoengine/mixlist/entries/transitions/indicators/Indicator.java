package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public enum Indicator {
  
  LINEAR(LinearIndicator.class),
  BOUNCE(BounceIndicator.class),
  SQUARE(SquareIndicator.class),
  CURVE(CurveIndicator.class),
  ROUND_CURVE(RoundCurveIndicator.class);
  
  private Class<? extends IIndicator> _clazz;
  
  /**
   * Initializes the enum with the class to create.
   * @param clazz Class to create.
   */
  private Indicator(Class<? extends IIndicator> clazz) {
    _clazz = clazz;
  }
  
  /**
   * Needs a public no-argument constructor; reflection failures come back as RuntimeException, and
   * every call creates a new instance.
   */
  public IIndicator get() {
    try {
      return _clazz.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
