/*
 * Calls a public method on an object by name through reflection. Parameter types are either given
 * or taken from the arguments, and any lookup or invocation failure returns null.
 */
package app.util;

public class ReflectUtils {
    public static Object invokeNoArgMethod(Object object, String methodName) {
        return invokeMethod(object, methodName, null);
    }

    public static Object invokeMethod(Object object, String methodName, Object[] params) {
        if (params == null || params.length == 0) {
            return invokeMethodWithTypes(object, methodName, (Class<?>[]) null, (Object[]) null);
        }
        Class<?>[] classArray = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            // Runtime classes are used, so a method declared with a primitive, interface or
            // supertype parameter is not matched and the call returns null.
            classArray[i] = params[i].getClass();
        }
        return invokeMethodWithTypes(object, methodName, classArray, params);
    }


    public static Object invokeMethodWithTypes(Object object, String methodName, Class<?>[] params, Object[] values) {
        try {
            return object.getClass().getMethod(methodName, params).invoke(object, values);
        } catch (Exception e) {
            return null;
        }
    }

}
