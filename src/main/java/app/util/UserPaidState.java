/*
 * Keeps one shared paid flag that is read from stored preferences when the instance is created and
 * written back on every setPaid, so it persists across restarts.
 */
package app.util;

import com.melsavio.filemanager.FileManagerApplication;

public class UserPaidState {
    public static UserPaidState instance = new UserPaidState();
    public boolean paid;


    /**
     * The instance is built when the class loads, so the application object must already exist by
     * then.
     */
    public UserPaidState() {
        paid = PreferenceStore.getBoolean2(FileManagerApplication.getInstance().getApplicationContext(), "key_user_paid", false);
    }

    public void setPaid(boolean paid) {
        Logger2.verbose("GoogleBillingUtils", "user paid : " + paid);
        this.paid = paid;
        PreferenceStore.putBoolean(FileManagerApplication.getInstance().getApplicationContext(), "key_user_paid", this.paid);
    }

    public static UserPaidState getInstance() {
        return instance;
    }

    public boolean isPaid() {
        return paid;
    }
}
