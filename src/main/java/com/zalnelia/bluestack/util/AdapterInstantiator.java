/*
 * Builds an adapter object from a class name through reflection. It uses the public constructor
 * whose parameter types match the given list and passes the arguments in the same order.
 */
package com.zalnelia.bluestack.util;

import com.zalnelia.bluestack.error.AdapterNotFoundError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class AdapterInstantiator {

    /**
     * Class.getConstructor finds public constructors only, and throws NoSuchMethodException when
     * none matches the parameter types exactly.
     */
    public static Constructor getConstructor2(final Class aReflectionClass, final Class... parameters) throws NoSuchMethodException {
        return aReflectionClass.getConstructor(parameters);
    }

    /**
     * Throws AdapterNotFoundError when SDKUtils.isClass rejects the name. Otherwise, exceptions
     * from loading, constructor lookup and construction reach the caller. parameterTypes and
     * initArgs must line up one to one.
     */
    @SuppressWarnings("unchecked")
    public Object createAdapter(String className, List<Class<?>> parameterTypes, List<Object> initArgs) throws AdapterNotFoundError, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (!SDKUtils.isClass(className)) {
            throw new AdapterNotFoundError(className + " not found");
        } else {
            Class adapterClass = Class.forName(className);
            Constructor constructor = getConstructor2(adapterClass, parameterTypes.toArray(new Class[0]));
            return constructor.newInstance(initArgs.toArray());
        }
    }
}
