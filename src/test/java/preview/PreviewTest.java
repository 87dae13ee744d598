/*
 * Starts MainActivity with FRAGMENT_TYPE_KEY stored as 1 and works through main.fileFragment, a
 * ClassicalFragment, previewing files written to a temporary folder. previewFromList opens that
 * folder in the classic list, selects everything and runs the list's expand action. With the build
 * brand set to Phoenix that action starts PreviewActivity; otherwise it shows the selector's
 * PreviewPopup. content turns a pager to a file's page and waits until the page has hidden its
 * progress view. The helpers at the end build PNG and JPEG images, a two-frame GIF and a minimal
 * Word 97 file in memory.
 */
package preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.PreviewActivity;
import com.melsavio.filemanager.views.NormalPreview;
import com.melsavio.filepreview.docFileViewer.DocFileView;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.classic.ClassicalFragment;
import app.classic.SelectionController;
import compat.PhoenixCompat;
import app.desktop2.FileNode;
import app.gif.GifDisplayView;
import app.popup.PreviewPopup;
import app.res.ids2.StringResIds;
import app.thumb2.ZoomImageView;
import app.ui.adapter.PreviewPagerAdapter;
import app.util.FileUtils;
import app.util.PreferenceStore;

/**
 * Files previewed from a list: the classic list's preview action opens PreviewActivity, and the
 * selection's preview action shows the preview popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity main;
    ClassicalFragment classic;
    File dir;

    @Before
    public void setUp() throws Exception {
        // Stored before the activity is built, so the value is in place when MainActivity reads
        // its settings on creation.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "FRAGMENT_TYPE_KEY", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        classic = main.fileFragment;
        waitFor(() -> classic.currentNode != null && classic.currentFragment != null);
        dir = tmp.newFolder("files");
    }

    @After
    public void tearDown() {
        // Cleared so that a PhoenixCompat built while the brand was Phoenix doesn't carry over
        // into the next test.
        PhoenixCompat.sInstance = null;
    }

    @Test
    public void pngAndJpegShowAtTheirSize() throws Exception {
        image("a.png", 40, 30, Bitmap.CompressFormat.PNG);
        image("b.jpg", 24, 18, Bitmap.CompressFormat.JPEG);
        // Both images sit in the one folder, so a single PreviewActivity holds pages for both;
        // content turns to each in turn.
        PreviewActivity activity = previewActivity();
        Bitmap png = ((BitmapDrawable) ((ZoomImageView) content(activity, "a.png")).getDrawable()).getBitmap();
        // The decoded bitmap keeps the written size, 40 by 30, not a scaled copy.
        assertEquals(40, png.getWidth());
        assertEquals(30, png.getHeight());
        Bitmap jpeg = ((BitmapDrawable) ((ZoomImageView) content(activity, "b.jpg")).getDrawable()).getBitmap();
        assertEquals(24, jpeg.getWidth());
        assertEquals(18, jpeg.getHeight());
    }

    @Test
    public void animatedGifAdvancesItsFrames() throws Exception {
        write("anim.gif", gif());
        PreviewActivity activity = previewActivity();
        GifDisplayView gif = (GifDisplayView) content(activity, "anim.gif");
        // Frame 0 is red and frame 1 is blue, so the top-left pixel's channel shows which frame is
        // current. Reaching frame 1 needs the 100 ms frame delay to pass, which this file's
        // waitFor advances the looper clock by.
        waitFor(() -> gif.currentIndex == 0);
        assertTrue(Color.red(gif.currentBitmap.getPixel(0, 0)) > 200);
        waitFor(() -> gif.currentIndex == 1);
        assertTrue(Color.blue(gif.currentBitmap.getPixel(0, 0)) > 200);
    }

    @Test
    public void textShowsAndATooLongTextGivesTheHint() throws Exception {
        write("notes.txt", "Hello text file".getBytes("UTF-8"));
        // 2000 lines of "line i\n" come to 18890 characters (70 + 720 + 8100 + 10000 by digit
        // count). That is well past the 10240 the view is expected to show.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            longText.append("line ").append(i).append('\n');
        }
        write("long.log", longText.toString().getBytes("UTF-8"));
        PreviewActivity activity = previewActivity();
        DocFileView log = (DocFileView) content(activity, "long.log");
        assertEquals(longText.substring(0, 10240), log.textView.getText().toString());
        // Scrolling to the bottom of the loaded text must raise the hint toast that the file was
        // cut short.
        log.scrollTo(0, log.getChildAt(0).getHeight());
        assertEquals(activity.getString(StringResIds.sizeTooLongHint), ShadowToast.getTextOfLatestToast());
        DocFileView notes = (DocFileView) content(activity, "notes.txt");
        assertEquals("Hello text file", notes.textView.getText().toString());
    }

    @Test
    public void wordDocumentsShowTheirText() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        // A docx that holds only word/document.xml with one paragraph; the reader is expected to
        // give its text plus a newline.
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>Hello docx</w:t></w:r></w:p></w:body></w:document>").getBytes("UTF-8"));
        }
        write("new.docx", docx.toByteArray());
        // The trailing \r is Word's paragraph mark; the check needs only the text at the start.
        write("old.doc", doc("Hello from a Word file\r"));
        PreviewActivity activity = previewActivity();
        assertEquals("Hello docx\n", ((DocFileView) content(activity, "new.docx")).textView.getText().toString());
        String doc = ((DocFileView) content(activity, "old.doc")).textView.getText().toString();
        assertTrue(doc, doc.startsWith("Hello from a Word file"));
    }

    /** The preview screen started with no files, as after the process was restarted, says so and its Open does nothing. */
    @Test
    public void previewWithNoFilesSaysSo() {
        // Emptying the static clipboard list leaves the screen with no files to show.
        SelectionController.clipboardItems.clear();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_file), activity.previewView.descView.getText().toString());
        activity.findViewById(R.id.open).performClick();
        // Open did nothing if no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void elsewhereThePopupPagesThroughTheSelection() throws Exception {
        write("one.txt", "first".getBytes("UTF-8"));
        write("two.txt", "second".getBytes("UTF-8"));
        // 1234 zero bytes: a kind with no preview page, and a size whose formatted text the plain
        // page must show.
        write("blob.bin", new byte[1234]);
        previewFromList();
        // Without the Phoenix brand, the same list action shows the selector's popup instead of
        // starting an activity.
        PreviewPopup popup = classic.currentFragment.selector.rectController;
        assertTrue(popup.isShowing());
        // A file with no preview page gets the plain page with its name and size.
        String blob = new File(dir, "blob.bin").getPath();
        // Pages carry their file path as a tag, so wait until the blob's page has been created.
        waitFor(() -> popup.viewPager.findViewWithTag(blob) != null);
        NormalPreview normal = popup.viewPager.findViewWithTag(blob).findViewById(R.id.normal_preview);
        assertEquals("blob.bin", ((TextView) normal.findViewById(R.id.name)).getText().toString());
        assertEquals(FileUtils.formatFileSize(1234), ((TextView) normal.findViewById(R.id.size)).getText().toString());
        assertEquals("first", ((DocFileView) content(popup.viewPager, popup.pageAdapter, "one.txt")).textView.getText().toString());
        // The list is sorted by name, so "next" leads from one.txt to two.txt.
        popup.container.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two.txt", popup.getCurrentFile().getName2());
        assertEquals("second", ((DocFileView) content(popup.viewPager, popup.pageAdapter, "two.txt")).textView.getText().toString());
        popup.container.findViewById(R.id.exit).performClick();
        assertFalse(popup.isShowing());
    }

    /** Shows the folder of the test's files in the classic list, selects them all and runs the list's preview action. */
    void previewFromList() throws Exception {
        classic.showItem(FileNode.fromPath(dir.getPath()), true);
        // Waits until the classic list shows this folder and names every file on disk, since the
        // files were written before the folder was opened.
        waitFor(() -> classic.currentNode != null && dir.getPath().equals(classic.currentNode.getUri())
                && classic.currentFragment.getAllNodes() != null && names().containsAll(Arrays.asList(dir.list())));
        classic.currentFragment.adapter.selectAll();
        // With everything selected, onExpand runs the list's preview action.
        classic.currentFragment.onExpand();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileNode node : classic.currentFragment.getAllNodes()) {
            names.add(node.getName2());
        }
        return names;
    }

    /** On Phoenix OS the list's preview action opens PreviewActivity. */
    PreviewActivity previewActivity() throws Exception {
        // Set before the action runs so it takes the Phoenix path. A started intent must follow,
        // or the test fails.
        ShadowBuild.setBrand("Phoenix");
        previewFromList();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
    }

    View content(PreviewActivity activity, String name) throws Exception {
        return content(activity.previewView.viewPager, activity.previewView.adapter, name);
    }

    /** Turns the pager to the file's page and returns its content once loaded. */
    View content(ViewPager pager, PreviewPagerAdapter adapter, String name) throws Exception {
        String path = new File(dir, name).getPath();
        // Pages are matched by path against the adapter's items. If none matches, the pager stays
        // where it is and the wait below times out.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (path.equals(adapter.items.get(i).getUri())) {
                pager.setCurrentItem(i);
            }
        }
        // A page counts as loaded once its cache entry exists and its progress view is no longer
        // visible.
        waitFor(() -> adapter.viewCache.get(path) != null
                && adapter.viewCache.get(path).progressView.getVisibility() != View.VISIBLE);
        return (View) adapter.viewCache.get(path).contentView;
    }

    void image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid green image of the given size. It is compressed at quality 90, which PNG
        // ignores.
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(format, 90, out);
        }
    }

    void write(String name, byte[] data) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }

    /**
     * Unlike the loops in the other tests, this one advances the main looper's clock by 20 ms each
     * round, so timed posts such as GIF frame changes fire. The deadline is 20 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Two 2x2 frames, red then blue, 100 ms each; the LZW data puts a clear code before each pixel. */
    static byte[] gif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x81, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF, 0, 0, 0, 0, 0, 0};
        for (int b : header) {
            out.write(b);
        }
        for (int frame = 0; frame < 2; frame++) {
            // The same control and image-descriptor bytes are written for both frames; only the
            // pixel codes below differ.
            int[] control = {0x21, 0xF9, 4, 0x04, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2};
            for (int b : control) {
                out.write(b);
            }
            // frame is the palette index of every pixel, 0 in the first frame and 1 in the second.
            // Code 4, the clear code the javadoc mentions, comes before each of the four pixels.
            int[] codes = {4, frame, 4, frame, 4, frame, 4, frame, 5};
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int count = 0;
            // Codes are 3 bits each and packed low bit first. Nine codes give 27 bits: three full
            // bytes, then one byte holding the last 3 bits.
            for (int code : codes) {
                bits |= code << count;
                count += 3;
                while (count >= 8) {
                    data.write(bits & 0xFF);
                    bits >>= 8;
                    count -= 8;
                }
            }
            if (count > 0) {
                data.write(bits);
            }
            // The data goes out as one sub-block with its byte count first (4 here), followed by a
            // zero-length block.
            out.write(data.size());
            out.write(data.toByteArray(), 0, data.size());
            out.write(0);
        }
        // 0x3B is the GIF trailer byte that ends the file.
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * A Word 97 file: the text as one 8-bit piece at 0x400 of the WordDocument stream, one
     * character run, and the piece table in the 1Table stream.
     */
    static byte[] doc(String text) throws Exception {
        // n is both the character count and the byte count, because each character is stored as
        // one byte. The text must end before offset 2048, which the writes below use, so it holds
        // at most 1024 characters.
        int n = text.length();
        ByteBuffer word = ByteBuffer.allocate(2560).order(ByteOrder.LITTLE_ENDIAN);
        word.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(0x0A, (short) 0x0200);
        word.putInt(0x18, 0x400).putInt(0x1C, 0x400 + n).putInt(0x4C, n);
        word.putInt(0xFA, 0).putInt(0xFE, 12).putInt(0x1A2, 12).putInt(0x1A6, 21);
        for (int i = 0; i < n; i++) {
            // The cast keeps only each char's low byte, so the text is expected to be 8-bit.
            word.put(0x400 + i, (byte) text.charAt(i));
        }
        word.putInt(2048, 0x400).putInt(2052, 0x400 + n).put(2048 + 511, (byte) 1);
        ByteBuffer table = ByteBuffer.allocate(33).order(ByteOrder.LITTLE_ENDIAN);
        table.putInt(0, 0x400).putInt(4, 0x400 + n).putInt(8, 4);
        table.put(12, (byte) 2).putInt(13, 16).putInt(17, 0).putInt(21, n).putInt(27, 0x800 | 0x40000000);
        // Both buffers become named streams of a new OLE2 file built with Apache POI, and the
        // whole file is returned as bytes.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(word.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }
}
