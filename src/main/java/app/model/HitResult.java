/*
 * Plain pair set once by the constructor; its fields stay public and mutable.
 */
package app.model;

import android.view.View;

/**
 * The item found under a touch point: its adapter position (-1 for none) and its view.
 */
public class HitResult {
    public int position;
    public View view;

    public HitResult(int position, View view) {
        this.position = position;
        this.view = view;
    }
}
