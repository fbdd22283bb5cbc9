package com.dravalor.android.utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MethodHelper
{

    /**
     * This method will return the Primitive Type for any Object by using reflection
     * 
     * @param <T>
     *            The object type
     * @param obj
     *            Pass the object (!= null)
     * @return The value of the object's static TYPE field, or <code>null</code> if there is none
     */
    public static <T> Class<?> getPrimitiveType(final T obj)
    {
        Class<?> ret = null;
        Field field = null;

        try
        {
            // getField finds public fields only, inherited ones included.
            field = obj.getClass().getField("TYPE");
        }
        catch (final NoSuchFieldException e)
        {
            // This exception can be ignored, because not every object has a type
            e.printStackTrace();
        }

        if (field != null)
        {
            try
            {
                // The field is static, so the object argument is ignored. A TYPE field that is not
                // a Class throws ClassCastException, which is not caught here.
                ret = (Class<?>) field.get(obj);
            }
            catch (final IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (final IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Will return the corresponding member function by calling the name{@link Method#getName()} and the variable types using reflection. Search for the correct
     * method can be done by using the parameters.<br>
     * <br>
     * <b>Keep in mind, that the first method which matches is returned.</b>
     * 
     * @param calledObject
     *            The object for which a method call is emulated.
     * @param name
     *            The method name {@link Method#getName()}
     * @param parameters
     *            The parameter set to match against returned {@link Method}'s fullfilling the name.
     * @return Return <code>null</code> if no match was found
     */
    @SuppressWarnings("unchecked")
    public static <T> Method getMethod(final T calledObject, final String name, final Object... parameters)
    {
        final Class<? extends T> classType = (Class<? extends T>) calledObject.getClass();
        // getMethods() returns public methods, inherited ones included, in no guaranteed order.
        // With overloads, which match is "first" is not fixed.
        final Method[] methods = classType.getMethods();

        for (final Method method : methods)
        {
            if (name.equals(method.getName()))
            {
                final Class<?> classes[] = method.getParameterTypes();
                boolean match = false;

                if (parameters.length == classes.length)
                {
                    match = true;

                    /*
                     * Iterate over all elements to find whether either the parameters passed are contrary to the class type required.
                     */
                    for (int i = 0; match && i < Math.min(parameters.length, classes.length); ++i)
                    {
                        // An argument matches if it is an instance of the type, has exactly that
                        // class, or is the wrapper of that primitive (Integer for int). A null
                        // argument throws NullPointerException here.
                        if (!classes[i].isInstance(parameters[i]) && classes[i] != parameters[i].getClass() && getPrimitiveType(parameters[i]) != classes[i])
                        {
                            match = false;
                        }
                    }
                }

                if (match)
                {
                    return method;
                }
            }
        }

        return null;
    }
}
