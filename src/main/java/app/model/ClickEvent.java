/*
 * Holds a menu action's id, title and row flags. The int-title constructors resolve the string
 * through ResourceUtils.getString3 when the object is built. toString returns the title, so an
 * adapter that shows toString displays it.
 */
package app.model;

import app.util.ResourceUtils;

/**
 * One menu action: the id of the clicked item or view, its title (or the clicked view's tag), and
 * how a drop-down row shows it.
 */
public class ClickEvent {
    public int id;
    public String title;
    public boolean checkable;
    public boolean showDivider;
    /**
     * enabled defaults to true; only the five-argument constructor can set it otherwise.
     */
    public boolean enabled = true;

    public ClickEvent(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** A titleRes of 0 gives an empty title. */
    public ClickEvent(int id, int titleRes) {
        this(id, titleRes == 0 ? "" : ResourceUtils.getString3(titleRes));
    }

    public ClickEvent(int id, int titleRes, boolean checkable, boolean showDivider, boolean enabled) {
        this(id, titleRes);
        this.checkable = checkable;
        this.showDivider = showDivider;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
