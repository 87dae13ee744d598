/*
 * Resolves a public method by name and parameter types and invokes it, returning its result. Any
 * failure gives null, so a void method and a failed lookup both return null.
 */
package compat;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object invokeStatic(String className, String methodName,
            Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (Exception e) {
        }
        return null;
    }

    public static Object invokeInstance(Object instance, String methodName,
            Class<?>[] parameterTypes, Object[] args) {
        try {
            // The method is resolved on the instance's runtime class. A null instance throws
            // inside the try block and also yields null.
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(instance, args);
        } catch (Exception e) {
        }
        return null;
    }

}
