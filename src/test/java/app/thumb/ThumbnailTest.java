/*
 * Writes three solid blue 800×600 images, opens their folder in MainActivity's classic fragment,
 * switches it to the grid and asks the adapter for each cell so that thumbnail loading starts. The
 * test then waits until ThumbnailCache holds a smaller bitmap in memory for every path. Next it
 * empties the memory cache and reads each thumbnail from the disk cache, where the 4:3 shape must
 * still hold. waitFor polls with the same main-looper pumping as the file operation tests.
 */
package app.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melsavio.filemanager.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.classic.ClassicalFragment;
import app.classic.GridContentFragment;
import app.desktop2.FileNode;
import app.util.PreferenceStore;

/**
 * Thumbnails of a folder of images, as the classic grid asks for them: made small, kept in memory
 * and on disk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderOfImagesGetsCachedThumbnails() throws Exception {
        File dir = tmp.newFolder("pictures");
        String[] names = {"p1.png", "p2.png", "p3.jpg"};
        for (String name : names) {
            // Every source is 800×600, a 4:3 shape that the cached thumbnails must keep.
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                // Both PNG and JPEG sources are covered; the quality of 90 affects only the JPEG,
                // since PNG compression is lossless.
                bitmap.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The fragment type is stored before MainActivity starts; value 1 is the classic mode in
        // the list RunApp prints.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "FRAGMENT_TYPE_KEY", 1);
        ClassicalFragment classic = Robolectric.buildActivity(MainActivity.class).setup().get().fileFragment;
        // The fragment loads its first folder in the background, so the test waits for a current
        // node and fragment before it navigates.
        waitFor(() -> classic.currentNode != null && classic.currentFragment != null);
        classic.showItem(FileNode.fromPath(dir.getPath()), true);
        waitFor(() -> dir.getPath().equals(classic.currentNode.getUri()) && classic.currentFragment.getAllNodes() != null
                && classic.currentFragment.getAllNodes().size() == names.length);
        // After this call the current fragment must become a GridContentFragment that lists the
        // same three files, which the wait below checks.
        classic.setNavigationEnabled(true, true);
        waitFor(() -> classic.currentFragment instanceof GridContentFragment && classic.currentFragment.getAllNodes() != null
                && classic.currentFragment.getAllNodes().size() == names.length);
        for (int i = 0; i < names.length; i++) {
            // Passing no recycled view makes the adapter build each cell, which is what starts its
            // thumbnail request.
            classic.currentFragment.adapter.getView(i, null, classic.currentFragment.rootView);
        }
        ThumbnailCache cache = ThumbnailCache.getInstance();
        for (String name : names) {
            String path = new File(dir, name).getPath();
            waitFor(() -> cache.getFromMemoryCache(path) != null);
            // Any width under 800 shows that the image was scaled down, not cached at full size.
            assertTrue(cache.getFromMemoryCache(path).getWidth() < 800);
        }
        // The memory cache emptied, the thumbnails still come from the disk cache.
        cache.clearMemoryCache();
        for (String name : names) {
            Bitmap thumb = cache.readFromDiskCache(new File(dir, name).getPath());
            assertNotNull(name, thumb);
            // The height must equal the width × 0.75, rounded: a 200-pixel-wide thumbnail must be
            // 150 high, the same 3:4 ratio as 600:800.
            assertEquals(Math.round(thumb.getWidth() * 0.75f), thumb.getHeight());
        }
    }

    /**
     * Polls the condition for up to 20 seconds, pumping the main looper 20 ms at a time; it fails
     * with "timed out" if the condition never holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
