/*
 * Runs a signature check on a background thread and, when it fails, shows a warning dialog that
 * finishes the calling activity on dismissal. The check reads the package's first signature
 * through reflection, hashes its bytes with digest and toHex, then compares the hex text with
 * accepted values stored as Base64 strings. Member names for every reflective call are also
 * decoded from Base64. The reflective helpers turn lookup or invocation failures into null, so a
 * broken step shows up later as an exception inside checkValid.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class IntegrityChecker {

    /**
     * Returns null when MessageDigest has no algorithm under the requested name; otherwise hashes
     * the whole input in one pass.
     */
    public static byte[] digest(byte[] input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
        }
        if (digest != null) {
            digest.update(input);
            return digest.digest();
        }
        return null;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking with 0xF keeps sign
     * extension out of the index, so byte -1 (0xFF) gives "ff". Null input passes through as null.
     */
    public static String toHex(byte[] in) {
        if (in == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(in.length * 2);
        for (byte b : in) {
            builder.append("0123456789abcdef".charAt((b >> 4) & 0xF)).append("0123456789abcdef".charAt(b & 0xF));
        }
        return builder.toString();
    }

    /**
     * isGenuine runs off the main thread and onPostExecute runs on it, so the dialog is built on
     * the UI thread; the context must still be usable when the task completes.
     */
    public static void checkIntegrityAsync(final Context context) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... nothing) {
                return isGenuine(context);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                if (!result) {
                    showWarningDialog(context);
                }
            }
        }
                .execute();
    }

    public static boolean isGenuine(Context context) {
        return checkValid(context);
    }

    public static void showWarningDialog(final Context context) {
        showDialog(context);
    }

    // Compares the hash of the first package signature against the accepted values; a failed lookup counts as valid
    public static boolean checkValid(Context context) {
        try {
            byte[] digest;
            String thisPkg;
            Object context2 = invokeNoArg(context, decodeBase64(""));
            thisPkg = (String)invokeNoArg(context, decodeBase64(""));
            // Passes the package name and GET_SIGNATURES to a two-argument method, reads an array
            // field off the result and keeps element 0; an empty array throws into the catch
            // below.
            Object sigObj = ((Object[])getFieldValue(invokeWithTwoArgs(context2, decodeBase64(""), thisPkg, String.class, PackageManager.GET_SIGNATURES, int.class), decodeBase64("")))[0];
            digest = (byte[])invokeNoArg(sigObj, decodeBase64(""));
            // A null digest gives a null sigValue, and the equals call below then throws into the
            // catch.
            String sigValue = hashHex(digest);
            // The hex hash must equal one of five accepted strings; any single match keeps the
            // result true.
            if (!sigValue.equals(decodeBase64(""))
                    && !sigValue.equals(decodeBase64(""))
                    && !sigValue.equals(decodeBase64(""))
                    && !sigValue.equals(decodeBase64(""))
                    && !sigValue.equals(decodeBase64(""))) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public static void showDialog(final Context context) {
        // The builder is made from the context with a light dialog theme; the calls that follow
        // pass it the alert title, the localized message, the OK label with no click handler and
        // the dismiss listener.
        Object builder = newInstance2(decodeBase64(""), new Class[] { Context.class, int.class }, new Object[] { context, android.R.style.Theme_DeviceDefault_Light_Dialog });
        invokeWithArg(builder, decodeBase64(""), android.R.string.dialog_alert_title, int.class);
        invokeWithArg(builder, decodeBase64(""), getLocalizedMessage(context), CharSequence.class);
        invokeWithTwoArgs(builder, decodeBase64(""), android.R.string.ok, int.class, null, DialogInterface.OnClickListener.class);

        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a non-Activity context nothing is finished on dismissal.
                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        };

        invokeWithArg(builder, decodeBase64(""), listener, DialogInterface.OnDismissListener.class);
        Object dialog = invokeNoArg(builder, decodeBase64(""));
        Object inner = invokeNoArg(dialog, decodeBase64(""));
        // Passes the transparent colour resource to a method on an object taken from the built
        // dialog.
        invokeWithArg(inner, decodeBase64(""), android.R.color.transparent, int.class);
        invokeNoArg(dialog, decodeBase64(""));

    }

    /**
     * Decodes with Base64.DEFAULT and builds the String with the platform default charset.
     */
    public static final String decodeBase64(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    /**
     * getField finds only public fields, including inherited ones; any failure, a null obj
     * included, returns null.
     */
    public static Object getFieldValue(Object obj, String name) {
        try {
            Class<?> clazz = obj.getClass();
            Field mLANGField = clazz.getField(name);
            return mLANGField.get(obj);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Needs a public constructor whose parameter types match exactly; any failure returns null.
     */
    public static Object newInstance2(String className, Class<?>[] parameterTypes, Object[] initargs) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> cnst = cls.getConstructor(parameterTypes);
            return cnst.newInstance(initargs);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * getClass runs outside the try, so target must be non-null; reflective failures return null.
     */
    public static Object invokeNoArg(Object target, String name) {
        Class<?> cls = target.getClass();
        try {
            Method method = cls.getMethod(name);
            return method.invoke(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeWithArg(Object target, String name, Object arg1, Class<?> type) {
        Class<?> cls = target.getClass();
        try {
            // getMethod matches declared parameter types exactly, so callers pass int.class rather
            // than Integer.class for primitive arguments.
            Method method = cls.getMethod(name, type);
            return method.invoke(target, arg1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same exact-type rule as invokeWithArg, applied to both parameters.
     */
    public static Object invokeWithTwoArgs(Object target, String name, Object arg1, Class<?> type1, Object arg2, Class<?> type2) {
        Class<?> cls = target.getClass();

        try {
            Method method = cls.getMethod(name, type1, type2);
            return method.invoke(target, arg1, arg2);
        } catch (Exception e) {
            return null;
        }

    }

    public static String hashHex(byte[] data) {
        return toHex(digest(data));
    }

    /**
     * Chooses between two messages by comparing the default locale's language code, ignoring case,
     * with one fixed value.
     */
    public static String getLocalizedMessage(final Context context) {
        if (Locale.getDefault().getLanguage()
                .equalsIgnoreCase("")) {
            return decodeBase64("");
        } else {
            return decodeBase64("");
        }
    }

}
