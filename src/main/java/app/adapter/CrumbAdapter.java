/*
 * Shows a breadcrumb row of Crumb.CrumbItem entries. setCrumbs stores the given list by reference
 * and rebinds everything. Each bind tags the row with its crumb, runs the base bind so the
 * OnBindListener still fires, then removes the focus listener the base bind just set. As a result,
 * crumb rows get no FocusHelper effect and no item focus callback.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.Crumb;

import java.util.ArrayList;
import java.util.List;

public class CrumbAdapter extends BaseFocusAdapter<CrumbAdapter.CrumbViewHolder> {

  public List<Crumb.CrumbItem> crumbs = new ArrayList<>();

  public CrumbAdapter(Context context) {
    super(context);
  }


  public class CrumbViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout container;
    public TextView textView;
    public ImageView arrowIcon;

    public CrumbViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.crumb_item);
      textView = itemView.findViewById(R.id.crumb_item_text);
      arrowIcon = itemView.findViewById(R.id.right_arrow_icon);
    }

  }

  @Override
  public void onBindViewHolder(CrumbViewHolder holder, int position) {
    // The tag is set before the base bind, so an OnBindListener can already read the crumb from
    // itemView.
    holder.itemView.setTag(crumbs.get(position));
    super.onBindViewHolder(holder, position);
    holder.itemView.setOnFocusChangeListener(null);
    holder.textView.setText(crumbs.get(position).name);
  }

  @Override
  public CrumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CrumbViewHolder(LayoutInflater.from(context).inflate(R.layout.crumb_item, parent, false));
  }

  /**
   * A null list is allowed: getItemCount maps both null and empty to 0, so no row is bound.
   */
  public void setCrumbs(List<Crumb.CrumbItem> paths) {
    this.crumbs = paths;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return (crumbs != null && !crumbs.isEmpty()) ? crumbs.size() : 0;
  }
}
