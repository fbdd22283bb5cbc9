package com.dravalor.android.utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A utility class that allows to dynamically convert objects in a runtime according to a certain class reference.
 *
 */

final public class DynamicCast {

    /**
     * Converts the object that is being passed originally to a one of destination class by calling a "valueOf" static method with a string argument such as ex:
     * {@code Float.valueOf(String str)}. This approach works for the majority of the classes that represent object wrappers of primitive types.
     * <p>
     * If that fails, a constructor of the destination class that takes a string argument is used to do the actual job of conversion.
     * <p>
     * Throws a {@link RuntimeException} if neither way of conversion succeeds.
     * @param obj                         an input object
     * @param destinationTypeReference    destination type
     * @param <T>                         destination type
     * @return                            A result of conversion stored in a new object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object obj, Class<T> destinationTypeReference) {
        Object objActual;
        try {
            // getDeclaredMethod only finds a valueOf(String) declared on the class itself, not an
            // inherited one. invoke with a null target works only if that method is static;
            // otherwise it throws and the constructor path is tried.
            Method valueOf = destinationTypeReference.getDeclaredMethod("valueOf", String.class);
            // If valueOf returns another type, cast throws and the constructor is tried instead.
            // obj must not be null: toString fails on both paths, and obj.getClass() fails again
            // while building the message.
            objActual = destinationTypeReference.cast(valueOf.invoke(null, obj.toString()));
        } catch (Exception e) {
            // maybe a class has a constructor that takes a string
            try {
                // A constructor that is found but not accessible fails on newInstance and ends in
                // the RuntimeException below.
                Constructor<T> ctor = destinationTypeReference.getDeclaredConstructor(String.class);
                objActual = ctor.newInstance(obj.toString());
            } catch (Exception ex) {
                throw new RuntimeException(String.format("Conversion from %s to %s failed for value %s",obj.getClass(), destinationTypeReference, obj));
            }
        }
        return (T)objActual;
    }
}
