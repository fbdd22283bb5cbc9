/*
 * Holds the full set of size/pos parameters in one description and gives typed access to them. The
 * constructor registers each SizePosEffect parameter description. set copies current values over
 * from another description by matching parameter IDs. Each getter and setter finds its parameter
 * by ID through a linear search. Enum settings such as scale mode, flip or preprocess rotation are
 * stored as Integer ordinals and turned back into constants through each enum's valueOf method.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.ParameterType;

final class SizePosDescription extends AbstractEffectDescription 
{
	public SizePosDescription() 
	{ 
		// Capacity equals the number of ParameterID constants; the sixteen registrations below run
		// from X through ROTATIONZ.
		super(SizePosEffect.ParameterID.values().length); 
		
		addEffectParameterDescription(SizePosEffect.X);
		addEffectParameterDescription(SizePosEffect.Y);
		addEffectParameterDescription(SizePosEffect.WIDTH);
		addEffectParameterDescription(SizePosEffect.HEIGHT);
		addEffectParameterDescription(SizePosEffect.SRC_X);
		addEffectParameterDescription(SizePosEffect.SRC_Y);
		addEffectParameterDescription(SizePosEffect.SRC_WIDTH);
		addEffectParameterDescription(SizePosEffect.SRC_HEIGHT);
		addEffectParameterDescription(SizePosEffect.SCALE_MODE);
		addEffectParameterDescription(SizePosEffect.SIZE_POS_CENTER);
		addEffectParameterDescription(SizePosEffect.PREPROCESS_ROTATION);
		addEffectParameterDescription(SizePosEffect.AUTOMATIC_ASPECT_RATIO_CORRECTION);
		addEffectParameterDescription(SizePosEffect.FLIP);
		addEffectParameterDescription(SizePosEffect.ROTATIONX);
		addEffectParameterDescription(SizePosEffect.ROTATIONY);
		addEffectParameterDescription(SizePosEffect.ROTATIONZ);
	}
	
	public void set(final IEffectDescription sizePosDescription)
	{
		 // Copies only current values: for each source parameter that resolves to a non-null
		 // description, the value is written to this object's parameter with the same ID.
		 for(ParameterType<?> t : sizePosDescription.getParameters()) 
		 {
			// The unchecked cast to Number lets one loop handle Double and Integer parameters
			// alike; the real type only matters when the value is read back.
			IEffectParameterDescription<Number> effectParameter = sizePosDescription.getEffectParameter((ParameterType<Number>) t);
			
			if(effectParameter != null)
			{
				setParameterValue(effectParameter, effectParameter.getCurrentValue());
			}
		}
	}
	
	public double getX()
	{
		return getParameterValueDouble(SizePosEffect.X);
	}

	public void setX(final double x)
	{
		setParameterValueDouble(SizePosEffect.X, x);
	}
	
	public double getY()
	{
		return getParameterValueDouble(SizePosEffect.Y);
	}

	public void setY(final double y)
	{
		setParameterValueDouble(SizePosEffect.Y, y);
	}
	
	public double getWidth()
	{
		return getParameterValueDouble(SizePosEffect.WIDTH);
	}

	public void setWidth(final double width)
	{
		setParameterValueDouble(SizePosEffect.WIDTH, width);
	}
	
	public double getHeight()
	{
		return getParameterValueDouble(SizePosEffect.HEIGHT);
	}

	public void setHeight(final double height)
	{
		setParameterValueDouble(SizePosEffect.HEIGHT, height);
	}
	
	public SizePosEffectCalculator.PreprocessRotation getPreprocessRotation()
	{
		// The ordinal is stored as an Integer, so a value of another boxed type here throws
		// ClassCastException; setPreprocessRotation writes the ordinal that this reads.
		SizePosEffectCalculator.PreprocessRotation param = SizePosEffectCalculator.PreprocessRotation.valueOf((Integer)getParameterValue(SizePosEffect.PREPROCESS_ROTATION));
		
		return param;
	}
	
	public void setPreprocessRotation(final SizePosEffectCalculator.PreprocessRotation preprocessRotation)
	{
		setParameterValue(SizePosEffect.PREPROCESS_ROTATION, preprocessRotation.ordinal());
	}
	
	public SizePosEffectCalculator.AutomaticAspectRatioCorrection getAutomaticAspectRatioCorrection()
	{
		return SizePosEffectCalculator.AutomaticAspectRatioCorrection.valueOf((Integer)getParameterValue(SizePosEffect.AUTOMATIC_ASPECT_RATIO_CORRECTION));
	}
	
	public void setAutomaticAspectRatioCorrection(final SizePosEffectCalculator.AutomaticAspectRatioCorrection automaticAspectRatioCorrection)
	{
		setParameterValue(SizePosEffect.AUTOMATIC_ASPECT_RATIO_CORRECTION, automaticAspectRatioCorrection.ordinal());
	}
	
	public SizePosEffectCalculator.SizePosScaleMode getScaleMode()
	{
		return SizePosEffectCalculator.SizePosScaleMode.valueOf((Integer)getParameterValue(SizePosEffect.SCALE_MODE));
	}
	
	public void setScaleMode(final SizePosEffectCalculator.SizePosScaleMode scaleMode)
	{
		setParameterValue(SizePosEffect.SCALE_MODE, scaleMode.ordinal());
	}
	
	public SizePosEffectCalculator.SizePosCenter getSizePosCenter()
	{
		return SizePosEffectCalculator.SizePosCenter.valueOf((Integer)getParameterValue(SizePosEffect.SIZE_POS_CENTER));
	}
	
	public void setSizePosCenter(final SizePosEffectCalculator.SizePosCenter sizePosCenter)
	{
		setParameterValue(SizePosEffect.SIZE_POS_CENTER, sizePosCenter.ordinal());
	}
	
	public SizePosEffectCalculator.Flip getFlip()
	{
		// For example, setFlip with a constant whose ordinal is 1 stores Integer 1, and this call
		// passes 1 to Flip.valueOf to get that constant back.
		return SizePosEffectCalculator.Flip.valueOf((Integer)getParameterValue(SizePosEffect.FLIP));
	}
	
	public void setFlip(final SizePosEffectCalculator.Flip flip)
	{
		setParameterValue(SizePosEffect.FLIP, flip.ordinal());
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getParameterValue(final EffectParameterDescription<?> parameterDescription)
	{
		// Relies on a parameter with this ID being registered, because getParameter returns null
		// when none matches.
		IEffectParameterDescription<?> param = getParameter(parameterDescription);
		// The result type T is chosen by the caller, so a wrong expectation fails with
		// ClassCastException where the value is used, not here.
		return (T)param.getCurrentValue();
	}
	
	@SuppressWarnings("unchecked")
	private <T extends Number> IEffectParameterDescription<T> getParameter(final IEffectParameterDescription<T> parameterDescription)
	{
		// Compares numeric IDs with ==, so a parameter from another description instance matches
		// as long as the IDs agree; the first match wins.
		for(ParameterType<?> t : getParameters()) 
		 {
			IEffectParameterDescription<?> effectParameter = getEffectParameter(t);
			if(effectParameter != null && effectParameter.getID() == parameterDescription.getID())
			{
				return (IEffectParameterDescription<T>) effectParameter;
			}
		}
		
		return null;
	}
	
	private <T extends Number> void setParameterValue(final IEffectParameterDescription<T> parameterDescription, final T value)
	{
		IEffectParameterDescription<T> param = getParameter(parameterDescription);
		// Changes only the current value of this object's own parameter, found by ID, and not that
		// of the description passed in.
		param.setCurrentValue(value);
	}
	
	//double
	
	private double getParameterValueDouble(final EffectParameterDescription<Double> parameterDescription)
	{
		// Unboxes a Double; a parameter holding an Integer would raise ClassCastException at this
		// cast.
		double value = (Double)getParameterValue(parameterDescription);
		return value;
	}
	
	private void setParameterValueDouble(final EffectParameterDescription<Double> parameterDescription, final double value)
	{
		// The double autoboxes to Double, matching the parameter's type argument.
		setParameterValue(parameterDescription, value);
	}
}
