/*
 * Draws strings of digits and a few letters from sprite-sheet images. Each load method decodes a
 * sheet into a field of the shared instance. splitBitmap cuts that sheet into equal-width glyphs
 * keyed by character, and renderText joins the glyphs for a string side by side with a fixed gap.
 * A sheet must be loaded before splitBitmap is called with its key.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.melsavio.filemanager.R;

import app.util.ResourceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

// 大数字字符图片
public class NumberBitmaps {
    public static NumberBitmaps instance;
    /**
     * Each array lists the characters in their left-to-right order on the matching sheet.
     */
    public static final Character[] numberChars = new Character[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'T', 'G', 'B', 'M'};
    public static final Character[] dirChars = new Character[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'G', 'B', 'M', '/'};
    public static final Character[] categoryChars = new Character[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public Bitmap tvStorageBitmap;
    public Bitmap tvCategoryBitmap;
    public Bitmap phoneStorageBitmap;

    public static NumberBitmaps getInstance() {
        if (instance == null) {
            synchronized (NumberBitmaps.class) {
                if (instance == null) {
                    instance = new NumberBitmaps();
                }
            }
        }
        return instance;
    }

    /**
     * Starts from a 1x1 bitmap that appendBitmap treats as empty. Characters missing from the map
     * are skipped, so empty text, or text with no known characters, returns that 1x1 bitmap.
     */
    public static Bitmap renderText(String text, Map<Character, Bitmap> targetChars) {
        char[] chars = text.toCharArray();
        Bitmap resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (char c : chars) {
            Bitmap gc = targetChars.get(c);
            if (gc != null && resultBitmap != null) {
                resultBitmap = NumberBitmaps.getInstance().appendBitmap(resultBitmap, gc);
            }
        }
        return resultBitmap;
    }

    /**
     * The result is as tall as the taller input, with both drawn from the top. For example, a 50
     * px wide a and a 40 px b with an 8 px gap give 98 px; the gap is a blank bitmap.
     */
    public Bitmap appendBitmap(Bitmap a, Bitmap b) {
        int targetHeight = Math.max(a.getHeight(), b.getHeight());
        Bitmap targetBitmap;
        // A width of 1 marks the empty starting bitmap, so the first glyph is copied without a
        // leading gap.
        if (a.getWidth() == 1) {
            targetBitmap = Bitmap.createBitmap(b.getWidth(), targetHeight, Bitmap.Config.ARGB_8888);
            Canvas targetCanvas = new Canvas(targetBitmap);
            targetCanvas.drawBitmap(b, 0, 0, null);
        } else {
            targetBitmap = Bitmap.createBitmap(
                    a.getWidth() + b.getWidth() + ResourceUtils.getDimensionPixels(R.dimen.phone_home_dirs_space_dp), targetHeight, Bitmap.Config.ARGB_8888);
            //占位的bitmap
            Bitmap c = Bitmap.createBitmap(ResourceUtils.getDimensionPixels(R.dimen.phone_home_dirs_space_dp), targetHeight, Bitmap.Config.ARGB_8888);

            Canvas targetCanvas = new Canvas(targetBitmap);
            targetCanvas.drawBitmap(a, 0, 0, null);
            targetCanvas.drawBitmap(c, a.getWidth(), 0, null);
            targetCanvas.drawBitmap(b, a.getWidth() + c.getWidth(), 0, null);
        }
        return targetBitmap;
    }

    /**
     * column must not exceed the length of the key's character array, or indexing chars throws.
     * For example, a sheet 705 px wide split into 14 columns gives 50 px glyphs at x = 0, 50, up
     * to 650, and the last 5 px are ignored. The LinkedHashMap keeps the sheet order.
     */
    public Map<Character, Bitmap> splitBitmap(int column, String key) {
        Map<Character, Bitmap> bitmaps = new LinkedHashMap<>();
        Bitmap bitmap = null;
        Character[] chars = null;
        switch (key) {
            case "tv_home_dir_":
                bitmap = tvStorageBitmap;
                chars = dirChars;
                break;
            case "tv_home_category_":
                bitmap = tvCategoryBitmap;
                chars = categoryChars;
                break;
            case "phone_storage_":
                bitmap = phoneStorageBitmap;
                chars = numberChars;
                break;

        }

        int bitmapWidth = bitmap.getWidth();
        int width = bitmapWidth / column;
        int height = bitmap.getHeight();
        for (int i = 0; i < column; i++) {
            Bitmap b = Bitmap.createBitmap(bitmap, i * width, 0, width, height);
            bitmaps.put(chars[i], b);
        }
        return bitmaps;
    }

    public void loadTvBitmaps(Context context) {
        Resources resources = context.getResources();
        tvCategoryBitmap = BitmapFactory.decodeResource(resources, R.drawable.tv_category_number);
        tvStorageBitmap = BitmapFactory.decodeResource(resources, R.drawable.tv_storage_number);
    }

    public void loadPhoneBitmap(Context context, int id) {
        Resources resources = context.getResources();
        phoneStorageBitmap = BitmapFactory.decodeResource(resources, id);
    }
}
