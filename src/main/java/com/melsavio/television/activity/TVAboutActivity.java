package com.melsavio.television.activity;

import com.melsavio.filemanager.activities.AboutUsActivity;

/**
 * The about screen opened from the TV title bar: the app's about screen.
 */
public class TVAboutActivity extends AboutUsActivity {
}
