/*
 * Runs archive round trips through the compress and extract dialogs by pressing their buttons and
 * letting the tasks they start finish. setUp replaces TaskManager.instance with a subclass that
 * counts every finished task in ended and keeps each failure. awaitTasks waits on that count, so
 * callers pass the running total of tasks started since setUp, not the number just started.
 * Archives are built with zip4j, Commons Compress, the JDK gzip stream or, for RAR, by hand with
 * rarBlock and rarFile, and extracted bytes are compared with the sources. The password cases open
 * DecompressActivity from a VIEW intent.
 */
package app.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.DecompressActivity;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import app.desktop2.FileNode;
import app.dialog.CompressDialog;
import app.dialog.DecompressDialog;
import app.storage.StorageConfig;
import app.task.BaseTask;
import app.task.TaskManager;

/** Compress and extract through the dialogs and the tasks they launch, on archives made here. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * Holds each test's sources, archives and output folders, and is emptied between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the failure callback. An empty list at the end means no task failed.
     */
    private final List<Exception> failures = new ArrayList<>();
    private int ended;
    private Activity activity;
    /**
     * 300 KiB, that is 307 200 bytes, used as file content in most cases.
     */
    private final byte[] big = new byte[300 * 1024];

    @Before
    public void setUp() {
        // The fixed seed 7 gives the same bytes on every run, so a failed comparison repeats
        // exactly.
        new Random(7).nextBytes(big);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each override calls super first, so the usual task bookkeeping still happens before the
        // test counts the task.
        TaskManager.instance = new TaskManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(BaseTask task) {
                super.onSuccess(task);
                ended++;
            }

            @Override
            public void onFailure(BaseTask task, Exception error) {
                super.onFailure(task, error);
                failures.add(error);
                ended++;
            }
        };
    }

    @Test
    public void folderCompressedToZipExtractsBack() throws Exception {
        // Type 0 is zip and type 1 is 7z. The name is the archive the dialog is expected to
        // propose for a folder named src.
        roundTrip(0, "src.zip");
    }

    @Test
    public void folderCompressedTo7zExtractsBack() throws Exception {
        roundTrip(1, "src.7z");
    }

    /** In a folder shown under a display name, switching to 7z still avoids the name of an archive that is there. */
    @Test
    public void switchingTo7zInANamedFolderKeepsAnExistingArchive() throws Exception {
        // Uses the shared download directory from StorageConfig rather than the temporary folder.
        File folder = new File(StorageConfig.downloadDir, "pack");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "a.txt").toPath(), "hello archive".getBytes(StandardCharsets.UTF_8));
        File old = new File(StorageConfig.downloadDir, "pack.7z");
        Files.write(old.toPath(), big);
        CompressDialog dialog = new CompressDialog(activity, "compress", Collections.singletonList(
                FileNode.fromPath(folder.getPath())));
        // The path field is expected to show a display name rather than the raw download path.
        assertFalse(dialog.pathEdit.getText().toString().startsWith(StorageConfig.downloadDir));
        ((RadioButton) dialog.dialog.getWindow().getDecorView().findViewById(R.id.radio_7z)).setChecked(true);
        // Switching to 7z must not propose pack.7z, because that archive already exists.
        assertFalse("pack.7z".equals(dialog.nameEdit.getText().toString()));
        dialog.dialog.getWindow().getDecorView().findViewById(R.id.do_compress).performClick();
        awaitTasks(1);
        assertEquals(Collections.emptyList(), failures);
        // The old archive still holds its original bytes, so it was not overwritten.
        assertArrayEquals(big, Files.readAllBytes(old.toPath()));
    }

    @Test
    public void passwordZipAsksForPasswordAndRejectsWrongOne() throws Exception {
        File src = sourceFolder();
        File zip = new File(tmp.getRoot(), "secret.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(0);
        params.setPassword("right");
        // The entry is later checked at src/a.txt, under the source folder's own name.
        new ZipFile(zip).addFolder(src, params);
        checkPassword(zip, new File(src, "a.txt"), "src/a.txt");
    }

    @Test
    public void password7zAsksForPasswordAndRejectsWrongOne() throws Exception {
        File plain = new File(tmp.getRoot(), "a.txt");
        Files.write(plain.toPath(), big);
        File archive = new File(tmp.getRoot(), "secret.7z");
        // A one-entry 7z archive that needs the password right.
        try (SevenZOutputFile out = new SevenZOutputFile(archive, "right".toCharArray())) {
            out.putArchiveEntry(out.createArchiveEntry(plain, "a.txt"));
            out.write(big);
            out.closeArchiveEntry();
        }
        checkPassword(archive, plain, "a.txt");
    }

    @Test
    public void tarGzAndBz2Extract() throws Exception {
        File tar = new File(tmp.getRoot(), "bundle.tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            addTarEntry(out, "notes/a.txt", big);
        }
        File tgz = new File(tmp.getRoot(), "bundle.tar.gz");
        // The whole tar is gzipped, giving a two-layer archive.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(tgz))) {
            out.write(Files.readAllBytes(tar.toPath()));
        }
        File bz2 = new File(tmp.getRoot(), "notes.txt.bz2");
        // A bare file compressed with bzip2, with no tar inside.
        try (OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(bz2))) {
            out.write(big);
        }
        File dest = tmp.newFolder("out");
        // Both extractions start before any waiting, and both write into the same folder, so the
        // next call waits for two tasks.
        extract(bz2, dest, "");
        extract(tgz, dest, "");
        awaitTasks(2);
        // notes.txt.bz2 comes out as notes.txt. bundle.tar.gz comes out as a bundle.tar identical
        // to the original tar, so only the outer layer is removed.
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "notes.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(tar.toPath()), Files.readAllBytes(new File(dest, "bundle.tar").toPath()));

        // the .tar that came out is itself an archive the same dialog extracts
        extract(new File(dest, "bundle.tar"), dest, "");
        // Three tasks in total since setUp.
        awaitTasks(3);
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "notes/a.txt").toPath()));
    }

    @Test
    public void rar4StoredEntriesExtract() throws Exception {
        byte[] small = "stored in a rar".getBytes(StandardCharsets.UTF_8);
        File rar = new File(tmp.getRoot(), "old.rar");
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The fixed signature bytes that open the file.
            out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            // A type 0x73 block with a six-byte zero body comes before the entries.
            rarBlock(out, 0x73, 0, new byte[6]);
            // The directory entry comes first and carries no data.
            rarFile(out, "docs", new byte[0], true);
            // The name uses a backslash separator, and the entry is expected on disk as
            // docs/b.bin.
            rarFile(out, "docs\\b.bin", big, false);
            rarFile(out, "c.txt", small, false);
            // A closing block with flags 0x4000 and no body ends the archive.
            rarBlock(out, 0x7B, 0x4000, new byte[0]);
            Files.write(rar.toPath(), out.toByteArray());
        }
        File dest = tmp.newFolder("out");
        extract(rar, dest, "");
        awaitTasks(1);
        assertEquals(Collections.emptyList(), failures);
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "docs/b.bin").toPath()));
        assertArrayEquals(small, Files.readAllBytes(new File(dest, "c.txt").toPath()));
    }

    @Test
    public void dotDotEntryStaysInsideTarget() throws Exception {
        File tar = new File(tmp.getRoot(), "escape.tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            // The entry name climbs one level, so joining it to the target folder as-is would put
            // it in the temporary root.
            addTarEntry(out, "../evil.txt", big);
        }
        File dest = tmp.newFolder("out");
        extract(tar, dest, "");
        awaitTasks(1);
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // Searched for recursively, because the test only requires the file to be somewhere under
        // dest.
        File inside = find(dest, "evil.txt");
        assertTrue(inside != null && inside.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator));
        assertArrayEquals(big, Files.readAllBytes(inside.toPath()));
    }

    /**
     * Compresses sourceFolder into the temporary root, then extracts the result into out. The
     * files are expected under src/ because the archive keeps the top folder's name.
     */
    private void roundTrip(int type, String name) throws Exception {
        File src = sourceFolder();
        CompressDialog dialog = new CompressDialog(activity, "compress", Collections.singletonList(
                FileNode.fromPath(src.getPath())));
        View root = dialog.dialog.getWindow().getDecorView();
        if (type == 1) {
            ((RadioButton) root.findViewById(R.id.radio_7z)).setChecked(true);
        }
        // Pointing the path at the temporary root puts the archive where the extract step looks
        // for it.
        dialog.pathEdit.setText(tmp.getRoot().getPath());
        // Checked after the path change; the proposed name is the folder name plus the chosen
        // type's extension, for example src.7z.
        assertEquals(name, dialog.nameEdit.getText().toString());
        root.findViewById(R.id.do_compress).performClick();
        awaitTasks(1);

        File dest = tmp.newFolder("out");
        extract(new File(tmp.getRoot(), name), dest, "");
        // Two tasks in total: the compression and then the extraction.
        awaitTasks(2);
        assertEquals(Collections.emptyList(), failures);
        assertArrayEquals(Files.readAllBytes(new File(src, "a.txt").toPath()),
                Files.readAllBytes(new File(dest, "src/a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "src/sub/b.bin").toPath()));
    }

    /** A VIEW intent opens the dialog with the password row; a wrong password fails the task, the right one extracts. */
    private void checkPassword(File archive, File plain, String entry) throws Exception {
        // A VIEW intent with a file URI, so the activity opens its own extract dialog during
        // setup.
        DecompressActivity host = Robolectric.buildActivity(DecompressActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive))).setup().get();
        View root = host.dialog.dialog.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.decompress_pass_root).getVisibility());
        // The failed attempt gets its own folder, so the later successful extraction writes to a
        // clean one.
        File wrongDest = tmp.newFolder("wrong");
        host.dialog.pathEdit.setText(wrongDest.getPath());
        host.dialog.passwordEdit.setText("wrong");
        root.findViewById(R.id.positive).performClick();
        awaitTasks(1);
        assertEquals(1, failures.size());
        // The newest dialog is expected to be the error dialog. Its title view holds
        // decompress_error_msg formatted with the archive's name.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.decompress_error_msg, archive.getName()),
                ((TextView) error.findViewById(R.id.dialog_personal_space_title)).getText().toString());

        File dest = tmp.newFolder("right");
        // The right password goes through a plain dialog on the test activity.
        extract(archive, dest, "right");
        awaitTasks(2);
        // Still one failure, so the attempt with the right password succeeded.
        assertEquals(1, failures.size());
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(dest, entry).toPath()));
    }

    /**
     * Fills the destination and password, with an empty password for unencrypted archives, and
     * presses the positive button. It does not wait, so callers follow it with awaitTasks.
     */
    private void extract(File archive, File dest, String password) {
        DecompressDialog dialog = new DecompressDialog(activity, "extract", FileNode.fromPath(archive.getPath()));
        dialog.pathEdit.setText(dest.getPath());
        dialog.passwordEdit.setText(password);
        dialog.dialog.getWindow().getDecorView().findViewById(R.id.positive).performClick();
    }

    /**
     * Polls for at most 1500 rounds of 10 ms, about 15 s. Each round runs pending main-looper work
     * so callbacks posted there can run. A last idle and an exact comparison follow, so extra
     * finished tasks fail the check too.
     */
    private void awaitTasks(int count) throws InterruptedException {
        for (int i = 0; i < 1500 && ended < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, ended);
    }

    /**
     * src/a.txt holds short text and src/sub/b.bin holds big. newFolder throws if src already
     * exists, so this can run only once per test.
     */
    private File sourceFolder() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "hello archive".getBytes(StandardCharsets.UTF_8));
        File sub = new File(src, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "b.bin").toPath(), big);
        return src;
    }

    private static void addTarEntry(TarArchiveOutputStream out, String name, byte[] data) throws Exception {
        // The tar header records the size, so it must be set before the entry is put.
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(data.length);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
    }

    /**
     * Depth-first search that returns the first file with that name in listFiles order, or null
     * when none matches.
     */
    private static File find(File dir, String name) {
        for (File f : dir.listFiles()) {
            File hit = f.isDirectory() ? find(f, name) : (f.getName().equals(name) ? f : null);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** A RAR 4 block: CRC16 (low half of CRC32 from the type on), type, flags, size, body. */
    private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        // Seven header bytes, two for the CRC, one for the type, two for flags and two for the
        // size, followed by the body. An empty body gives a 7-byte block.
        ByteBuffer b = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        // The size field is 16 bits, so 7 plus the body length must stay at most 65 535.
        b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The CRC skips the two-byte placeholder. The absolute putShort at offset 0 then stores
        // the low 16 bits of the CRC32 value there.
        crc.update(b.array(), 2, b.capacity() - 2);
        b.putShort(0, (short) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }

    /** A stored (method 0x30) file or directory header followed by its data. */
    private static void rarFile(ByteArrayOutputStream out, String name, byte[] data, boolean dir) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        // 25 fixed bytes plus the name; for c.txt that is a 30-byte body in a 37-byte block.
        ByteBuffer b = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
        // Packed and unpacked sizes are both data.length, since the data is stored as-is, followed
        // by the CRC32 of the data. A directory entry differs only in its attribute (0x10 instead
        // of 0x20) and its flags.
        b.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                .putInt((40 << 25) | (1 << 21) | (1 << 16)).put((byte) 20).put((byte) 0x30)
                .putShort((short) n.length).putInt(dir ? 0x10 : 0x20).put(n);
        rarBlock(out, 0x74, dir ? 0x80E0 : 0x8000, b.array());
        // The data follows the header block, so the block's size field counts only the header and
        // the two length fields give the data length.
        out.write(data, 0, data.length);
    }
}
