/*
 * Shows short toasts through one shared Toast, which is created on first use with the application
 * context and afterwards reused by changing its text, so repeated calls replace the message
 * instead of stacking new toasts.
 */
package ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static Toast toast;
    public static long lastShown,currentTime;
    public static String lastMessage;

    public static void showToast(Context context, int resId){
        String text = context.getResources().getString(resId);
        if(toast == null){
            toast = Toast.makeText(context.getApplicationContext(), text,Toast.LENGTH_SHORT);
            toast.show();
            lastShown = System.currentTimeMillis();
        }else{
            currentTime = System.currentTimeMillis();
            // The same text is shown again only when the clock has advanced past lastShown.
            if(text.equals(lastMessage)){
                if(currentTime-lastShown>0){
                    toast.show();
                }
            }else{
                lastMessage = text;
                toast.setText(text);
                toast.show();
            }
        }
        lastShown = currentTime;
    }
}
