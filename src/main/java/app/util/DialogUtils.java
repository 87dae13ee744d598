/*
 * Builds themed Dialog objects and adjusts their layout and titles. Every factory goes through
 * newDialog, which tries a reflective Phoenix-mode constructor first and falls back to the
 * ThemeDialogDefault style. Each factory stores the dialog it made in MainActivity.currentDialog
 * when the context is that activity. createDialogFromLayout ties the pieces together: it caps the
 * width with getDialogWidth, stacks over-wide rows with stackIfWide and titles the result through
 * applyTitleStyle.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import java.lang.reflect.Constructor;

public class DialogUtils {

    /**
     * Measures the child and, when it is a LinearLayout wider than maxWidth, switches it to
     * vertical so its items stack instead of overflowing; missing or non-LinearLayout children are
     * left alone.
     */
    public static void stackIfWide(View parent, int childId, int maxWidth) {
        View child = parent.findViewById(childId);
        if (child == null || !(child instanceof LinearLayout)) {
            return;
        }
        child.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (child.getMeasuredWidth() > maxWidth) {
            ((LinearLayout) child).setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * widthEqualChildIds may be null or empty, in which case no child is restacked; the content is
     * laid out at the capped width with wrapped height.
     */
    public static Dialog createDialogFromLayout(Context context, int layoutId, int titleId, int[] widthEqualChildIds) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        int maxWidth = getDialogWidth(context, R.dimen.dialog_max_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (widthEqualChildIds != null && widthEqualChildIds.length > 0) {
            for (int childId : widthEqualChildIds) {
                stackIfWide(view, childId, maxWidth);
            }
        }
        return createDialogWithView(context, context.getString(titleId), view, params);
    }

    /**
     * Only in Phoenix mode does this try the Dialog(Context, boolean) constructor through
     * reflection. Any failure there is swallowed and null is returned, as it also is outside
     * Phoenix mode, which tells newDialog to build a plain themed dialog.
     */
    public static Dialog createDialogReflective(Context context) {
        Dialog dialog;
        if (DeviceUtils.isPhoenixMode()) {
            try {
                Constructor<?> declaredConstructor = Class.forName("android.app.Dialog").getConstructor(new Class[]{Context.class, boolean.class});
                dialog = (Dialog) declaredConstructor.newInstance(new Object[]{context, Boolean.valueOf(true)});
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
                dialog = null;
            }
            if(context instanceof MainActivity) {
                ((MainActivity)context).currentDialog = dialog;
            }
            return dialog;
        }
        return null;
    }

    public static Dialog createDialogNoTitle(Context context, int layoutId) {
        Dialog dialog = newDialog(context);
        dialog.setContentView(layoutId);
        // When the theme supplies a system title view, hiding it leaves only the supplied layout
        // visible.
        View titleView = dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if(context instanceof MainActivity) {
            ((MainActivity)context).currentDialog = dialog;
        }

        return dialog;
    }

    public static Dialog createTitledDialog(Context context, int layoutId, String title) {
        Dialog dialog = newDialog(context);
        dialog.setContentView(layoutId);
        applyTitleStyle(context, dialog, title);
        if(context instanceof MainActivity) {
            ((MainActivity)context).currentDialog = dialog;
        }
        return dialog;
    }

    public static Dialog createDialogWithView(Context context, String title, View view, ViewGroup.LayoutParams params) {
        Dialog dialog = newDialog(context);
        dialog.setContentView(view, params);
        applyTitleStyle(context, dialog, title);
        if(context instanceof MainActivity) {
            ((MainActivity)context).currentDialog = dialog;
        }
        return dialog;
    }

    /**
     * The context must be an Activity, since the cast fails otherwise. The result is the smaller
     * of the dimension resource and the screen width minus a margin: a 600px maximum on a 1080px
     * screen with an 80px margin gives min(600, 1000) = 600, while a 500px screen gives 420.
     */
    public static int getDialogWidth(Context c, int maxDialogWidthId) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) c;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int sysMaxDialogWidth = c.getResources().getDimensionPixelSize(maxDialogWidthId);
        int diffForDialogWindow = c.getResources().getDimensionPixelSize(R.dimen.diff_for_dialog_and_window);
        return Math.min(sysMaxDialogWidth, displayMetrics.widthPixels - diffForDialogWindow);
    }

    public static Dialog newDialog(Context context) {
        Dialog result = createDialogReflective(context);
        if (result == null) {
            result = new Dialog(context, R.style.ThemeDialogDefault);
        }
        if(context instanceof MainActivity) {
            ((MainActivity)context).currentDialog = result;
        }
        return result;
    }

    /**
     * Outside Phoenix mode the text goes into the layout's own TextView, made visible; in Phoenix
     * mode that view is hidden and the text becomes the window title, which is skipped when dialog
     * is null.
     */
    public static void setTitleOrText(Context context, TextView textView, String text, Dialog dialog) {
        if (!DeviceUtils.isPhoenixMode()) {
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }
            textView.setText(text);
            return;
        }
        textView.setVisibility(View.GONE);
        if (dialog != null) {
            dialog.setTitle(text);
        }
    }

    /**
     * When the theme provides a system title view, it gets a minimum height, is limited to 14 ems
     * and uses 14sp text.
     */
    public static void applyTitleStyle(Context context, Dialog d, String title) {
        d.setTitle(title);
        View titleTextView = d.findViewById(android.R.id.title);
        if (titleTextView != null) {
            titleTextView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.dialog_title_min_height));
            TextView titleTv = (TextView) titleTextView;
            titleTv.setMaxEms(14);
            titleTv.setTextSize(14);
        }
    }
}
