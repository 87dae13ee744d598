/*
 * A home-screen entry that shows an icon and a name but no count, either as a RecyclerView row or
 * as an inflated list item. In both views, a Drawable in icon takes precedence over iconResId.
 * launchGameAssistant starts one fixed package through its launch intent.
 */
package app.desktop2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyCategoryFolder;

public class PresentIndexItem extends PlaceholderNode {
     /**
      * Optional icon; when it is null, both views fall back to the iconResId resource.
      */
     public Drawable icon;
     public boolean selected;
     public String packageName;
     public String iconUrl;

    public PresentIndexItem() {
    }


    @Override
    public int getChildCount() {
        return 1;
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The count view is made INVISIBLE rather than GONE, so the row keeps the space the number
        // would occupy.
        ProxyCategoryFolder.ProxyViewHolder holder = ((ProxyCategoryFolder.ProxyViewHolder) viewHolder);

        if(icon == null) {
            holder.mHomeCategoryIcon.setImageResource(iconResId);
        }else{
            holder.mHomeCategoryIcon.setImageDrawable(icon);
        }
        holder.mHomeCategoryLabel.setText(name);
        holder.mHomeCategoryNumber.setVisibility(View.INVISIBLE);
    }



    @Override
    public View createViewWithInflater(Context context, LayoutInflater inflater, ViewGroup parent) {
        View updateView = inflater.inflate(R.layout.home_present_index_item, parent, false);
        if(icon == null) {
            ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageResource(iconResId);
        }else{
            ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageDrawable(icon);
        }
        ((TextView) updateView.findViewById(R.id.category_index_name)).setText(name);
        updateView.setTag("gategory");
        return updateView;
    }

    public void launchGameAssistant(){
        // The launch intent comes from the package manager for that package and is started from
        // the application context.
        Intent launchIntent = FileManagerApplication.getInstance().getPackageManager().getLaunchIntentForPackage("com.melsavio.gameassistant");
        FileManagerApplication.getInstance().startActivity(launchIntent);
    }
}
