package ui.binding;

import butterknife.Unbinder;

/**
 * Binds target's views found through viewFinder; the returned Unbinder undoes that binding.
 */
public interface ViewBinder<T> {
    Unbinder bind(ViewFinder viewFinder, T target, Object source);
}
