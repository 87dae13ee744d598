/*
 * Supplies a fixed palette of eight avatar drawables to a list or grid widget, one image per
 * position. It also offers a static lookup that works without an adapter instance. getCount,
 * getItem, getView and getAvatarResId all index the same static array, so an adapter position and
 * a lookup index name the same avatar.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsavio.filemanager.R;

public class AvatarAdapter extends BaseAdapter {

    public Context context;

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Array order defines the avatar index: index 0 is black, and it is also the fallback for an
     * out-of-range index.
     */
    public static int[] avatarResIds = new int[]{
            R.drawable.avatar_black,
            R.drawable.avatar_blue,
            R.drawable.avatar_gray,
            R.drawable.avatar_green,
            R.drawable.avatar_navy,
            R.drawable.avatar_orange,
            R.drawable.avatar_purple,
            R.drawable.avatar_red
    };

    /**
     * Maps a bad index to the first avatar instead of throwing; for example -1 or 8 both return
     * the black drawable.
     */
    public static int getAvatarResId(int position) {
        if (position < 0 || position >= avatarResIds.length) {
            position = 0;
        }
        return avatarResIds[position];
    }

    @Override
    public int getCount() {
        return avatarResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer, rather than a view.
        return avatarResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new item view on every call without using convertView, then sets its image
        // from the array at the same position.
        convertView = LayoutInflater.from(context).inflate(R.layout.avatar_item, null);
        ImageView avatarImg = convertView.findViewById(R.id.avatar);
        avatarImg.setImageResource(avatarResIds[position]);
        return convertView;
    }

}
