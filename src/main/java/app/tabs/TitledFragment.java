/*
 * Abstract bound fragment that also supplies a title and an icon resource.
 */
package app.tabs;

public abstract class TitledFragment extends ButterKnifeFragment {

    public abstract String getTitle();

    public abstract int getIconRes();
}
