/*
 * Turns the stored size-and-position parameters into values a renderer can apply, and converts
 * placements between render-pixel rectangles and a normalized 1x1 space. All methods read one
 * owned SizePosDescription, loaded through setEffectDescription or the constructor and rewritten
 * by setTargetRect. The private five-argument getTargetRect is the core: it fits the source into
 * the target according to the scale mode and preprocess rotation, and the scale, translation and
 * rect getters build on its normalized result. The float-array getters return the same array
 * instances on every call, so a later call overwrites values a caller still holds.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.mxmath.CDblPoint;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.DBLPOINT;
import com.dravalor.mxmath.GraphicRotationFlags;
import com.dravalor.mxmath.MxMath;
import com.dravalor.mxmath.Ratio;

public class SizePosEffectCalculator {

	private static final String TAG = SizePosEffectCalculator.class.getSimpleName();

  /**
   * Final and owned: setEffectDescription loads values into this instance rather than replacing
   * it, and getEffectDescription hands out this same object.
   */
  private final SizePosDescription _sizePosDescription = new SizePosDescription();

	/**
	 * Reused output buffers; only index 0 of _preprocessScale is ever written, so its index 1
	 * stays 0.
	 */
	private float[] _preprocessScale = new float[2];
	private float[] _sizeScale = new float[2];
	private float[] _posTrans = new float[2];



	public SizePosEffectCalculator() {
		// empty
	}

	public SizePosEffectCalculator(IEffectDescription effectDescription) {
		setEffectDescription(effectDescription);
	}

  float[] getPreprocessRotationValues() {

    // Passes the preprocess rotation as degrees, for example 90 for spPreprocessRotation90.
    _preprocessScale[0] = (float)_sizePosDescription.getPreprocessRotation().getDegrees();
    return _preprocessScale;
  }

	float[] getScaleValues(CDblRect sourceRect, Ratio asrSource, CDblRect targetRect, Ratio asrDest) {
		// Fits the source at the current preprocess rotation, then multiplies by the stored width
		// and height; a fitted normalized width of 0.5 and a stored width of 1.0 give a scale of
		// 0.5.
		CDblRect normalizedTargetRect = getTargetRect(sourceRect, asrSource, targetRect, asrDest, _sizePosDescription.getPreprocessRotation().getGraphicRotationFlags());

		_sizeScale[0] = (float)(normalizedTargetRect.Width()*_sizePosDescription.getWidth());
		_sizeScale[1] = (float)(normalizedTargetRect.Height()*_sizePosDescription.getHeight());

		return _sizeScale;
	}

	float[] getTransformationValues(CDblRect sourceRect, Ratio sourceRatio, CDblRect targetRect, Ratio targetRatio) {

    // The rotated rect supplies the final size and offset, while the unrotated one is only needed
    // to find the center when x and y name the top-left corner.
    CDblRect rotatedRect = getTargetRect(sourceRect, sourceRatio, targetRect, targetRatio, _sizePosDescription.getPreprocessRotation().getGraphicRotationFlags());
    CDblRect unrotatedRect = getTargetRect(sourceRect, sourceRatio, targetRect, targetRatio, SizePosEffectCalculator.PreprocessRotation.spPreprocessRotation0.getGraphicRotationFlags());

    CDblPoint ptTopLeft = getTopLeftForMatrix(rotatedRect, unrotatedRect);

    // left top
    _posTrans[0] = (float)(ptTopLeft.getX() + rotatedRect.getLeft());
    // Y is subtracted because getTopLeftForMatrix has already negated y to flip the vertical axis.
    _posTrans[1] = (float)(ptTopLeft.getY() - rotatedRect.getTop());

		return _posTrans;
	}

  /**
   * Builds the translation origin from x and y: shift by -0.5 so 0 is the frame center, add half
   * the unrotated size in top-left mode, then negate y. Example: top-left mode, x = y = 0 and a
   * 1x1 unrotated rect give (-0.5,-0.5) and then (0,0), so a full-frame placement at the corner
   * needs no shift.
   */
  private CDblPoint getTopLeftForMatrix (CDblRect rotatedRect, final CDblRect unrotatedRect) {

    CDblPoint ptTopLeft = new CDblPoint(_sizePosDescription.getX(), _sizePosDescription.getY());

    // offset the topleft point by the half of the normalized size - that's the coordinate origin
    ptTopLeft = ptTopLeft.add(ORIGIN_OFFSET_POINT);

       // if the offset point is the topleft - add the half of the unrotated rect to get the center offset point
    if (_sizePosDescription.getSizePosCenter() == SizePosEffectCalculator.SizePosCenter.spSizePosTopLeftPoint) {
      CDblPoint ptOffsetCenter = new CDblPoint(unrotatedRect.Width()*0.5, unrotatedRect.Height()*0.5);
      ptTopLeft = ptTopLeft.add(ptOffsetCenter);
    }

    // mirror ordinates top = bottom, bottom = top

    ptTopLeft.setY(-ptTopLeft.getY());
    return ptTopLeft;
  }



  /**
   * In center mode converts the stored center to a top-left corner by subtracting half the scaled
   * size; x = 0.5 with a width of 0.5 gives 0.25. In top-left mode x and y are used as they are.
   */
  private CDblPoint getTopLeft(CDblRect scaleTargetRect) {

        CDblPoint ptTopLeft = new CDblPoint(_sizePosDescription.getX(), _sizePosDescription.getY());
        if (_sizePosDescription.getSizePosCenter() == SizePosEffectCalculator.SizePosCenter.spSizePosCenterPoint) {
            CDblPoint ptOffsetCenter = new CDblPoint(-scaleTargetRect.Width()*0.5, -scaleTargetRect.Height()*0.5);
            ptTopLeft = ptTopLeft.add(ptOffsetCenter);
        }

        return ptTopLeft;
    }


		/**
		 * Returns the fitted source placement in normalized target space for the given rotation,
		 * which callers pass either from the stored preprocess rotation or as no rotation.
		 */
		private CDblRect getTargetRect(CDblRect sourceRect, Ratio sourceAsr, CDblRect targetRect, Ratio targetAsr, GraphicRotationFlags graphic_rotation) {

	    CDblRect rc = NORMALIZED_RECT;

	    switch (_sizePosDescription.getScaleMode()) {
	      case spScale: {

	          double ar_src = sourceAsr.asDouble();
	          // spScale fits the source aspect ratio into targetRect twice, once rotated by
	          // graphic_rotation and once unrotated, and keeps the unrotated origin with the
	          // rotated size.
	          double ar_src_rotated = MxMath.RotateAspectRatio(ar_src, graphic_rotation.swigValue());

	          CDblRect rcRotated = new CDblRect(MxMath.GetFixedAspectRatioRect(targetRect, ar_src_rotated));

	          CDblRect rcUnrotated = new CDblRect(MxMath.GetFixedAspectRatioRect(targetRect, ar_src));

	          // origin of the unrotated rect, size of the rotated one
	          rc = new CDblRect(rcUnrotated.getLeft(),
	                            rcUnrotated.getTop(),
	                            rcUnrotated.getLeft()+rcRotated.Width(),
	                            rcUnrotated.getTop()+rcRotated.Height());



	          rc = normalizeRect(rc, targetRect);


	        } break;

	      case spScaleNone: {

	        // spScaleNone keeps the source at its own size, rotates it, normalizes it against the
	        // target and moves it to start at 0,0, so the placement then comes only from x and y.
	        rc = MxMath.RotateRect(sourceRect, graphic_rotation.swigValue(), 0d, 0d);
	        rc = normalizeRect(rc, targetRect);
	        rc = rc.substract(rc.TopLeft());

	        } break;
	    }
	    return rc;
	  }

	  // rescales sourceRect from the size of targetRect into the normalized 1x1 space
	  public static CDblRect normalizeRect(CDblRect sourceRect, CDblRect targetRect) {
	    // Target width and height are truncated to int, so a rect 1919.6 wide is treated as 1919.
	    CSize szeTarget = new CSize((int)targetRect.Width(), (int)targetRect.Height());
	    CDblRect rc = MxMath.RescaleDblRect(sourceRect, NORMALIZED_SIZE, szeTarget);
	    return rc;
	  }

	  public static final CSize NORMALIZED_SIZE = new CSize(1,1);
	  public static final CDblRect NORMALIZED_RECT = new CDblRect(0d,0d,1d,1d);
	  /**
	   * Added in getTopLeftForMatrix to move the origin from the corner to the center of the
	   * normalized frame.
	   */
	  public static final CDblPoint ORIGIN_OFFSET_POINT = new CDblPoint(-.5, -.5);

	  /**
	   * Normalized placement of the source: the fitted rect at the current preprocess rotation,
	   * moved by the top-left point from getTopLeft.
	   */
	  public CDblRect getNormalizedTargetRect(CDblRect sourceRect, Ratio sourceAsr, CDblRect renderRect, Ratio renderAsr) {

      CDblRect scaledRenderRect = getTargetRect(sourceRect, sourceAsr, renderRect, renderAsr, _sizePosDescription.getPreprocessRotation().getGraphicRotationFlags());


      CDblPoint ptTopLeft = getTopLeft(scaledRenderRect);

            scaledRenderRect = scaledRenderRect.add(ptTopLeft);

            Debug.v(TAG, "getNormalizedTargetRect: " + scaledRenderRect);

            return scaledRenderRect;
        }

	public CDblRect getTargetRect(CDblRect sourceRect, Ratio sourceAsr, CDblRect renderRect, Ratio renderAsr) {

	  CDblRect rcTarget = getNormalizedTargetRect(sourceRect, sourceAsr, renderRect, renderAsr);
	  CSize szeTarget = new CSize((int)renderRect.Width(), (int)renderRect.Height());
	  // The size pair is the reverse of the one in normalizeRect, mapping the normalized result
	  // back to render pixels.
	  return MxMath.RescaleDblRect(rcTarget, szeTarget, NORMALIZED_SIZE);
	}

	/**
	 * Stores a placement as its center, with width and height 1.0 and center mode, so
	 * getNormalizedTargetRect later reproduces a rect of the fitted size centered on that point.
	 */
	private void setNormalizedTargetRect(CDblRect rcNormalized) {

        DBLPOINT ptNormalizedCenter = MxMath.Center(rcNormalized);
        _sizePosDescription.setX(ptNormalizedCenter.getX());
        _sizePosDescription.setY(ptNormalizedCenter.getY());
        _sizePosDescription.setWidth(1.0);
        _sizePosDescription.setHeight(1.0);

        _sizePosDescription.setSizePosCenter(SizePosEffectCalculator.SizePosCenter.spSizePosCenterPoint);
    }

	public void setTargetRect(CDblRect rcTarget, CDblRect rcRender) {
	    CSize szeRender = new CSize((int)rcRender.Width(), (int)rcRender.Height());
	    CDblRect rcNormalized = MxMath.RescaleDblRect(rcTarget, NORMALIZED_SIZE, szeRender);
	    Debug.v(TAG, "setNormalizedTargetRect: " + rcNormalized);
	    // Only spScale fits the placement inside the render rect, so only that mode needs the
	    // origin of the fitted rect removed.
	    boolean scale = _sizePosDescription.getScaleMode() == SizePosEffectCalculator.SizePosScaleMode.spScale;
	    int preprocessRotation = _sizePosDescription.getPreprocessRotation().getGraphicRotationFlags().swigValue();
	    // when scaling get the fixed aspect ratio rect and adjust the normalized rect values
	    if (scale) {
	      CDblRect rcRotatedTarget = MxMath.RotateRect(rcTarget, preprocessRotation);
	      // Fits a rect with the rotated target's aspect ratio into the render rect, then offsets
	      // the target by that fitted rect's origin before normalizing again.
	      CDblRect rcRenderFixedAsr = MxMath.GetFixedAspectRatioRect(rcRender, rcRotatedTarget.Width()/rcRotatedTarget.Height());
	      rcTarget.OffsetRect(-rcRenderFixedAsr.getLeft(), -rcRenderFixedAsr.getTop());
	      rcNormalized = MxMath.RescaleDblRect(rcTarget, NORMALIZED_SIZE, szeRender);
	    }
	    setNormalizedTargetRect(rcNormalized);
	}

	/**
	 * Returns the owned description itself, so changes made through it affect later calculations.
	 */
	public IEffectDescription getEffectDescription () {
		return _sizePosDescription;
	}

	public void setEffectDescription(IEffectDescription effectDescription) {
		_sizePosDescription.set(effectDescription);
	}

  public enum SizePosCenter {
      spSizePosCenterPoint,
      spSizePosTopLeftPoint;

      /**
       * Overload beside the implicit valueOf(String) that maps an ordinal back to a constant; any
       * other integer, negatives included, yields spSizePosCenterPoint.
       */
      public static SizePosCenter valueOf(int i) {
          for (SizePosCenter _enum : SizePosCenter.values()) {
              if (i == _enum.ordinal()) {
                  return _enum;
              }
          }
          return SizePosCenter.spSizePosCenterPoint;

      }
  }

  /**
   * Each constant pairs the degrees returned by getPreprocessRotationValues with the rotation flag
   * used for the geometry in getTargetRect.
   */
  public enum PreprocessRotation {
      spPreprocessRotation0(0, GraphicRotationFlags.GRAPHIC_ROTATION_NONE),
      spPreprocessRotation90(90, GraphicRotationFlags.GRAPHIC_ROTATION_90_DEGREES),
      spPreprocessRotation180(180, GraphicRotationFlags.GRAPHIC_ROTATION_180_DEGREES),
      spPreprocessRotation270(270, GraphicRotationFlags.GRAPHIC_ROTATION_270_DEGREES);

      private int _degrees;
      private GraphicRotationFlags _rotationFlag;

      PreprocessRotation(int degrees, GraphicRotationFlags rotationFlag) {
          _degrees = degrees;
          _rotationFlag = rotationFlag;
      }

      /**
       * Unknown ordinals fall back to no rotation.
       */
      public static PreprocessRotation valueOf(int i) {
          for (PreprocessRotation _enum : PreprocessRotation.values()) {
              if (i == _enum.ordinal()) {
                  return _enum;
              }
          }
          return PreprocessRotation.spPreprocessRotation0;

      }

      public int getDegrees() {
          return _degrees;
      }

      public GraphicRotationFlags getGraphicRotationFlags() {
          return _rotationFlag;
      }
  }




  public enum Flip {
      spFlipNone,
      spFlipHorizontal,
      spFlipVertical;

      /**
       * Unknown ordinals give spFlipNone.
       */
      public static Flip valueOf(int i) {
          for (Flip _enum : Flip.values()) {
              if (i == _enum.ordinal()) {
                  return _enum;
              }
          }
          return Flip.spFlipNone;
      }
  }



  public enum SizePosScaleMode {
      spScaleNone,
      spScale;

      /**
       * Unknown ordinals give spScaleNone, although SizePosEffect defaults this parameter to
       * spScale.
       */
      public static SizePosScaleMode valueOf(int i) {
          for (SizePosScaleMode _enum : SizePosScaleMode.values()) {
              if (i == _enum.ordinal()) {
                  return _enum;
              }
          }
          return SizePosScaleMode.spScaleNone;
      }
  }

  public enum AutomaticAspectRatioCorrection {
      spNoAspectRatioCorrection,
      spDoAspectRatioCorrection,
      spDoAspectRatioCorrectionForSimilarAspecRatio;

      /**
       * Unknown ordinals give spNoAspectRatioCorrection.
       */
      public static AutomaticAspectRatioCorrection valueOf(int i) {
          for (AutomaticAspectRatioCorrection _enum : AutomaticAspectRatioCorrection.values()) {
              if (i == _enum.ordinal()) {
                  return _enum;
              }
          }
          return AutomaticAspectRatioCorrection.spNoAspectRatioCorrection;

      }
  }
}
