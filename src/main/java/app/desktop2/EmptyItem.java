/*
 * A placeholder node whose key and uri are both "#3", used as the row of an empty listing.
 */
package app.desktop2;

/**
 * The placeholder row of an empty listing ("#3").
 */
public class EmptyItem extends PlaceholderNode {
    public EmptyItem() {
        key = uri = "#3";
    }
}
