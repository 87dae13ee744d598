/*
 * A home-screen entry whose icon can be loaded from imageUrl with Picasso. It falls back to
 * iconResId when no URL is set, and to a bundled present drawable when the device is offline or
 * loading fails.
 */
package app.desktop2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import app.device.NetworkUtils;

public class RemotePresentIndexItem extends PlaceholderNode {
    public String imageName;
    public String imageUrl;

    @Override
    public View createViewWithInflater(Context context, LayoutInflater inflater, ViewGroup parent) {
        View updateView = inflater.inflate(R.layout.home_present_index_item, parent, false);
        if(imageUrl == null) {
            ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageResource(iconResId);
        }else{
            // Connectivity is checked once, when the view is built; without a connection the
            // fallback image is set at once and no load is started.
            if(NetworkUtils.isConnected(context)) {
                Picasso.with(context).load(imageUrl).into(((ImageView) updateView.findViewById(R.id.category_index_icon)), new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    // On failure, the same fallback drawable used for the offline case replaces
                    // whatever Picasso showed.
                    @Override
                    public void onError() {
                        ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageResource(R.drawable.world_cup_present);
                    }
                });
            }else{
                ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageResource(R.drawable.world_cup_present);
            }
        }
        ((TextView) updateView.findViewById(R.id.category_index_name)).setText(name);
        updateView.setTag("gategory");
        return updateView;
    }
}
