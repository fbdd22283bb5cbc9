/*
 * Maps value onto a bouncing ease curve; indicate delegates to bounceFromTheWeb alone.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions.indicators;

public class BounceIndicator implements IIndicator{

  float staerke = 0.5f;

  @Override
  public float indicate(float value) {
    return bounceFromTheWeb(value);
  }

  /**
   * Works on a = 1 - value², and the loop halves zed from 8 until a reaches (zed-1)/11 to pick a
   * segment. For value 0, a=1 stops at zed 8 and the result is 0. For value 1, a=0 runs down to
   * zed 1, giving e=0.015625 and a result of 1.
   */
  private float bounceFromTheWeb(float value) {
    float a = 1-(value*value);
    int n=4;
    double zed=0;
    do {
      zed=Math.pow(2, --n);
    }while  (a < ((zed-1)/11));
    double e = 7.5625 * (float) Math.pow((zed *3-2)/22-a, 2);
    return 1- (float)(1/(float)Math.pow(4, 3-n) -e);
  }
  
  private  float dravalorBounce(float value) {
    double CosStart = 1.5550883635269477*staerke;
    double LinearTimeRange = Math.sqrt((Math.PI/2-CosStart)/(staerke*16.0*Math.PI));
    float scale;
    if(value <= LinearTimeRange) {
      scale = 1.0f-(float)(1.0-(value/LinearTimeRange));
    } else {
      double Param = CosStart + value*value*staerke*16.0*Math.PI;
      double ValCos = Math.cos(Param);
      double Val = (ValCos*ValCos)*(1.0-value)*(1.0-value) * (staerke+1.0);
      scale = 1.0f-(float)(Val-0.01*staerke);
    }
    return  scale;
  }
 
}
