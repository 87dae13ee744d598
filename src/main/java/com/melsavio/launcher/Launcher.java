package com.melsavio.launcher;

import com.melsavio.filemanager.activities.MainActivity;

public class Launcher extends MainActivity  {
    public final String tag="Launcher";


    /**
     * Same activity as the file manager screen, but in the launcher desktop mode 5.
     */
    @Override
    public void setupMode() {
       modeTabs.addMode(5);
    }
}
