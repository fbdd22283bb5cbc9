/*
 * Keeps an effect's parameter descriptions in a map keyed by ParameterType and lets subclasses
 * fill it. getEffectParameter scans the keys, matching on the parameter's ID object. copyParams
 * uses that lookup to copy every current value from one description into another that has the same
 * parameters. The copy constructor puts the entries into a new map, so both descriptions share the
 * same parameter description objects.
 */
package com.dravalor.android.videoengine.mixlist.entries.effects.interfaces;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractEffectDescription implements IEffectDescription {
    private final Map<ParameterType<?>, IEffectParameterDescription<?>> _parameters;

    public AbstractEffectDescription() {
        this(1);
    }

    public AbstractEffectDescription(int size) {
        // size only sets the HashMap's initial capacity; the map still grows as entries are added.
        _parameters = new HashMap<ParameterType<?>, IEffectParameterDescription<?>>(size);
    }

    protected AbstractEffectDescription(AbstractEffectDescription rhs) {
        _parameters = new HashMap<ParameterType<?>, IEffectParameterDescription<?>>(rhs._parameters.size());
        _parameters.putAll(rhs._parameters);
    }

    /**
     * Entries with keys equal to ones already present replace them, since ParameterType equality
     * goes by ID.
     */
    protected void set(Map<ParameterType<?>, IEffectParameterDescription<?>> params) {
        _parameters.putAll(params);
    }

    protected void addEffectParameterDescription(final ParameterType<?> type, final IEffectParameterDescription<?> description) {
        _parameters.put(type, description);
    }

    protected void addEffectParameterDescription(EffectParameterDescription<?> description) {
        // Builds a fresh description from the given one's fields. The new one starts at the
        // default value, not at the given one's current value.
        EffectParameterDescription<Number> t
                = EffectParameterDescription.createParameterDescription(description.getEffectID(),
                description.getType(),
                description.getID(),
                description.getRangeMin(),
                description.getRangeMax(),
                description.getStepCount(),
                description.getDefaultValue(),
                description.getNeutralValue());
        // The given description is its own ParameterType, so it becomes the key. Any existing
        // entry with the same ID is replaced.
        addEffectParameterDescription(description, t);
    }

    public <T> IEffectParameterDescription<T> getEffectParameter(final ParameterType<T> parameter) {
        @SuppressWarnings("unchecked") IEffectParameterDescription<T> description = null;
        // Linear scan that compares IEffectParameterID references with ==, not equals. It returns
        // null when no key matches, and the cast to T is unchecked.
        for (ParameterType<?> type : _parameters.keySet()) {
            if (type.getID() == parameter.getID()) {
                return (IEffectParameterDescription<T>) _parameters.get(type);
            }
        }
        return description;
    }

    @Override
    public Set<ParameterType<?>> getParameters() {
        // Returns the map's live key view, not a copy.
        return _parameters.keySet();
    }

    /**
     * For each parameter of source, reads the current value and writes it into dest's matching
     * parameter through setCurrentValue, which converts the number to dest's stored class. A
     * source parameter that cannot be found throws RuntimeException. A dest lookup that returns
     * null fails with NullPointerException at the write.
     */
    public static void copyParams(IEffectDescription source, IEffectDescription dest) {
        for (ParameterType<?> t: source.getParameters()) {
            IEffectParameterDescription<?> effectParameterRead = source.getEffectParameter(t);
            if (effectParameterRead == null) {
                throw new RuntimeException("wrong parameter");
            }
            @SuppressWarnings("unchecked") IEffectParameterDescription<Number> effectParameterWrite = (IEffectParameterDescription<Number>) dest.getEffectParameter(t);
            effectParameterWrite.setCurrentValue((Number) effectParameterRead.getCurrentValue());
        }

    }


}
