package image.load;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

public class AssetUriHandler extends RequestHandler{

    public static final int ASSET_PREFIX_LENGTH =
            (ContentResolver.SCHEME_FILE + ":///android_asset/").length();

    public final AssetManager assets;

    public AssetUriHandler(Context context) {
        this.assets = context.getAssets();
    }

    @Override public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // The emptiness check keeps get(0) from failing on a URI with no path.
        return (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) &&
                !uri.getPathSegments().isEmpty() &&
                "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override public Result load(Request data, int networkPolicy) throws IOException {
        // The stream is not closed here. It is handed over in the result.
        InputStream is = assets.open(getAssetPath(data));
        return new Result(is, Picasso.LoadedFrom.DISK);
    }

    /**
     * Assumes canHandle passed and that the URI text starts with exactly that prefix.
     */
    public static String getAssetPath(Request data) {
        return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

}
