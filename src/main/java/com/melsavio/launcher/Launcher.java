package com.melsavio.launcher;

import com.melsavio.filemanager.activities.MainActivity;

public class Launcher extends MainActivity  {
    public final String tag="Launcher";


    /**
     * Same activity as the file manager screen, but switched to mode 2.
     */
    @Override
    public void setupMode() {
       modeHandler.setMode(2);
    }
}
