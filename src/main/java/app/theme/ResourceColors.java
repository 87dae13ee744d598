/*
 * Resolves color state lists by resource id, with a per-context cache on older platforms. From API
 * 23 the context resolves the id itself. Below that, the cache is checked first, then the XML is
 * inflated with the context theme and cached, and PermissionChecker is the last fallback. Each
 * cache entry records its Configuration and is dropped once that no longer matches. All cache
 * access goes through one lock.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import app.widget.RuntimeInfo;
import app.content.PermissionChecker;
import app.res.ColorStateListInflater;

import java.util.WeakHashMap;

public final class ResourceColors {

    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let a context be garbage collected while it is still cached. Each context maps
     * resource ids to entries.
     */
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorCache =
            new WeakHashMap<>(0);

    public static final Object cacheLock = new Object();

    public static void cacheColorStateList(Context context, int resId, ColorStateList column) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // SparseArray.append still places an out-of-order id correctly and replaces an
            // existing entry for the same id.
            entries.append(resId, new CacheEntry(column, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry made under a different configuration, for example before a locale
                    // or night-mode change, is removed and null is returned, so the caller
                    // inflates it again.
                    if (entry.configuration.equals(context.getResources().getConfiguration()))
                        return entry.colors;
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23)
            return context.getColorStateList(resId);
        ColorStateList colorStateList = getCachedColorStateList(context, resId);
        if (colorStateList != null)
            return colorStateList;
        // Manual inflation happens only below API 23.
        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
            cacheColorStateList(context, resId, colorStateList);
            return colorStateList;
        }
        // Reached when the id is a plain color or when inflation returned null.
        return PermissionChecker.getColorStateList(context, resId);
    }

    public static TypedValue getTypedValue() {
        // One TypedValue per thread avoids an allocation on each lookup and keeps concurrent
        // callers from overwriting each other's result.
        TypedValue mTypedValue = typedValueCache.get();
        if (mTypedValue == null) {
            mTypedValue = new TypedValue();
            typedValueCache.set(mTypedValue);
        }
        return mTypedValue;
    }

    public static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse, so null is returned and the caller falls back.
        if (isColorResource(context, resId))
            return null;
        Resources resources = context.getResources();
        XmlResourceParser resourceParser = resources.getXml(resId);
        try {
            return ColorStateListInflater.inflate(resources, resourceParser, context.getTheme());
        } catch (Exception e) {
            // The error is logged and swallowed. The null result makes getColorStateList use its
            // fallback.
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        }
        return null;
    }

    public static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue mTypedValue = getTypedValue();
        // Passing true follows references, so an id that points at a color resolves to that
        // color's type.
        resources.getValue(resId, mTypedValue, true);
        // The check covers every type in the color-int range, including both ARGB and RGB forms.
        return (mTypedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && mTypedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    public static class CacheEntry {
        public final ColorStateList colors;

        public final Configuration configuration;

        public CacheEntry(ColorStateList colors, Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Drawable lookup is delegated to RuntimeInfo, and nothing is cached here.
        return RuntimeInfo.get().getDrawable(context, resId);
    }
}
