/*
 * Callback interface that hands one SmbSectionItem result to its implementer.
 */
package app.callback;

import app.home.list.SmbSectionItem;

public interface ResultCallback {
    void onResult(SmbSectionItem sectionItem);
}
