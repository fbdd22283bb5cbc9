/*
 * Wraps an IEffectDescription and hands out copies of it, with every read and write of the
 * description done under a lock on it. getEffectDescription rebuilds a description with one
 * parameter entry per stored parameter type and then copies the parameters over. commitChanges
 * copies a whole description back, and commitParameter writes a single value. The bypass flag is
 * volatile and sits outside that lock.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.ParameterType;

public abstract class AbstractIEffect implements IEffect {

  private IEffectDescription _description;
  private volatile boolean _bypass;

  public AbstractIEffect(IEffectDescription desc) {
    _description = desc;
  }

  @Override
  public IEffectDescription getEffectDescription() {
    synchronized (_description) {
      if (_description == null) {
        throw new RuntimeException();
      }
      IEffectDescription desc = new EffectDescription() {
        // a fresh copy of the description is built on every call
        {
          // Each copied parameter keeps the stored range, step count, default and neutral value,
          // but is tagged with this effect's ID.
          for (@SuppressWarnings("rawtypes")
          ParameterType x : AbstractIEffect.this._description.getParameters()) {
            @SuppressWarnings("unchecked")
            ParameterType<Number> t = (ParameterType<Number>) x;
            IEffectParameterDescription<? extends Number> effectParameter =
                AbstractIEffect.this._description.getEffectParameter(t);
            EffectParameterDescription<Number> param =
                EffectParameterDescription.createParameterDescription(AbstractIEffect.this.getID(), t.getType(),
                    t.getID(), effectParameter.getRangeMin(), effectParameter.getRangeMax(),
                    effectParameter.getStepCount(), effectParameter.getDefaultValue(),
                    effectParameter.getNeutralValue());
            addEffectParameterDescription(t, param);

          }

          // Runs after every parameter entry has been added to the copy.
          AbstractEffectDescription.copyParams(AbstractIEffect.this._description, this);

        }
      };
      return desc;
    }
  }

  @Override
  public void commitChanges(IEffectDescription description) {
    synchronized (_description) {
      // Copies in the reverse direction of getEffectDescription, from the caller's description
      // into the held one.
      AbstractEffectDescription.copyParams(description, _description);
    }
  }

  @Override
  public <T> void commitParameter(IEffectParameterDescription<T> paramDescription) {
    synchronized (_description) {
      @SuppressWarnings("unchecked")
      IEffectParameterDescription<Number> effectParameterWrite =
          (IEffectParameterDescription<Number>) _description.getEffectParameter(paramDescription
              .getParameterType());
      // A parameter type the held description does not know is rejected with a RuntimeException
      // instead of being added.
      if (effectParameterWrite == null) {
        throw new RuntimeException("wrong parameter");
      }
      effectParameterWrite.setCurrentValue((Number) paramDescription.getCurrentValue());
    }
  }

  @Override
  public boolean bypass() {
    return _bypass;
  }

  @Override
  public boolean setBypass(boolean bypass) {
    // Returns the previous value so a caller can restore it later.
    boolean old = _bypass;
    _bypass = bypass;
    return old;
  }
}
