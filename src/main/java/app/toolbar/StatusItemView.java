/*
 * A LinearLayout holding a title text and an icon image, with setters for the title text and the
 * icon's scale type.
 */
package app.toolbar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatusItemView extends LinearLayout {

    public TextView title;
    public ImageView icon;

  public void setIconScaleType(ImageView.ScaleType scaleType) {
    // A null scale type falls back to CENTER_CROP instead of being passed to the ImageView.
    if (scaleType != null) icon.setScaleType(scaleType);
    else icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  public void setStatusItemTitle(String titleText) {
    title.setText(titleText);
  }

  protected StatusItemView() {
    super(null);
  }
}
