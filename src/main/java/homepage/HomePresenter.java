/*
 * The single call HomeLoader implements, which the view holds through setPresenter.
 */
package homepage;

/**
 * Loads the home entries again and hands them to the view.
 */
public interface HomePresenter {

    void load();
}
