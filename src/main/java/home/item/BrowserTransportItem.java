/*
 * A home-screen tile that opens the browser-transport screen rather than standing for a file. The
 * constructor marks it as existing, but it is not a directory, not readable or writable, and
 * cannot be trashed, favorited, removed, shared or deleted. createView inflates the three-part
 * tile, makes this object its click listener, hides the label and number views and puts the name
 * in the label view that has no number. A click starts BrowserTransportActivity and then records a
 * usage event.
 */
package home.item;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.BrowserTransportActivity;

import app.desktop2.PlaceholderNode;
import app.util.UsageStats;

public class BrowserTransportItem extends PlaceholderNode {

    public BrowserTransportItem() {
        this.exists = true;
        this.directory = false;
        this.readable = false;
        this.writable = false;
        this.trashable = false;

        this.name = FileManagerApplication.getInstance().getString(R.string.settings_browser_transport);
        this.folderIconResId = R.drawable.television_transfer_icon;
        // uri and key are the same fixed string that InstalledAppItem assigns, so the two types
        // carry equal uri and key values.
        this.uri = "FileSystemObject";
        this.key = "FileSystemObject";
        this.favoritable = false;
        this.removable = false;
        this.shareable = false;
        this.deletable = false;


    }

    @Override
    public View createView(Context ctx, ViewGroup parent) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.tv_three_item_layout);
        // The listener is set on the inner layout, not on the returned root view, so only taps
        // that land on that layout reach onClick.
        layout.setOnClickListener(this);
        layout.setBackgroundResource(R.drawable.three_item_tv_ess_app_bak);
        view.findViewById(R.id.tv_three_item_label).setVisibility(View.GONE);
        view.findViewById(R.id.tv_three_item_number).setVisibility(View.GONE);
        TextView tv = (TextView)view.findViewById(R.id.tv_three_item_label_without_num);
        tv.setVisibility(View.VISIBLE);
        tv.setText(name);
        return view;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), BrowserTransportActivity.class);
        v.getContext().startActivity(intent);

        UsageStats.browserTransport("browser_transport_tv_click");
    }

    @Override
    public int getSortMode() {
        // A fixed sort rank; HistoryItem and UninstallItem return 2.
        return 3;
    }

}
