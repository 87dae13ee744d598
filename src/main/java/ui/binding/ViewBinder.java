/*
 * Butter Knife binder whose bind takes a Finder and returns an Unbinder.
 */
package ui.binding;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public interface ViewBinder<T> extends butterknife.internal.ViewBinder<T> {
    Unbinder bind(Finder viewFinder, T target, Object source);
}
