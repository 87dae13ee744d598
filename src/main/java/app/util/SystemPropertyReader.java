/*
 * Reads an Android system property by reflectively calling the hidden SystemProperties.get(String,
 * String). It returns def if the class or method cannot be reached or the call fails.
 */
package app.util;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    public static String getSystemProperty(String key,String def) throws IllegalArgumentException {
        String ret = def;
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = SystemPropertiesClass.getMethod("get",
                    new Class<?>[] { String.class, String.class });

            ret = (String)getMethod.invoke(SystemPropertiesClass,
                    new Object[] { key, def });
            }
            catch (IllegalArgumentException iAE) {
                // IllegalArgumentException is rethrown, matching the declared throws clause.
                throw iAE;
            }
            catch (Exception e) {
                ret = def;
            }
        return ret;
    }
}
