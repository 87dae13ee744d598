package image.load;

import android.graphics.Bitmap;

/**
 * Implementations supply the bitmap operation and a string key identifying it.
 */
public interface Transformation2{

    /**
     * Returns the transformed bitmap.
     */
    Bitmap transform(Bitmap source);

    /**
     * Returns a key identifying this transformation.
     */
    String key();
}
