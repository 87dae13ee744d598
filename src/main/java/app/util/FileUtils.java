/*
 * Static helpers for a file manager. They classify files and paths (recycle bin, disk roots,
 * hidden, boot, archive, image and apk names), copy streams and delete directory trees while
 * reporting progress, and format sizes, dates and numbers. They also measure volumes through
 * StatFs and /proc/partitions, and convert between real paths and display paths using the mount
 * entries a caller passes in. The breadcrumb builders turn a current node and a root path into
 * Crumb.CrumbItem lists, using the same path helpers. The only shared state is the public static
 * lists and the proxyHomeMappings map, which toRealPath reads; all of them are mutable.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.Crumb;

import app.model.BrowseEntry;
import app.volume.SpaceInfo;
import app.data.FileRepository;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DeviceFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.desktop2.MyDevice;
import app.desktop2.UserSpaceFile;
import app.home.list.NetworkHomeItem;
import app.navigation.HomeEntryProvider;
import app.browse.GarraDexFinder;
import app.storage.StorageConfig;
import app.thumb.ImageSizeReader;
import app.task.TaskListener;
import app.ui.adapter.NavigationAdapter;
import app.ui.callbacks.TaskHandle;
import home.item.HistoryItem;
import preview.PreviewManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Holds only static members. Because the public lists are ArrayLists, any caller can change what
 * the membership checks below accept.
 */
public class FileUtils {

  /**
   * Device names compared with the fourth column of /proc/partitions by getInternalStorageSize;
   * the first line whose name is in this list decides the result.
   */
  public static final List<String> systemDevices = new ArrayList<>(Arrays.asList("mmcblk0", "rknand_user"));

  /**
   * Matched by exact string equality in isDiskStoragePath, so a form with a trailing slash such as
   * "/storage/disk0/" does not match. isHiddenFile compares a file's parent path against these
   * entries.
   */
  public static final List<String> diskStorageRoots = new ArrayList<>(Arrays.asList(
      "/storage/disk0",
      "/storage/disk1",
      "/storage/disk2",
      "/storage/disk3",
      "/storage/disk4",
      "/storage/disk5",
      "/storage/disk6",
      "/storage/disk7"));

  /**
   * Compared, case-sensitively, with the bare file name (not the path) in isSystemFile.
   */
  public static final List<String> systemFileNames = new ArrayList<>(Arrays.asList(
      "PhoenixOS",
      "phoenixldr",
      "grldr"));

  /**
   * Compared, case-sensitively, with the bare file name in isBootFile.
   */
  public static final List<String> bootFileNames = new ArrayList<>(Arrays.asList(
      "bootmgr",
      "Recovery"));

  /**
   * The volumes getStorageStats sums when the current node is a MyDevice. Adjacent entries that
   * report the same total size are counted once.
   */
  public static final String[] systemPaths = new String[] {
      "/system", StorageConfig.externalRoot
  };

  /**
   * Keys are real path prefixes and values are the prefixes that appear after the ProxyHome entry
   * name. toRealPath replaces the first value found with its key. HashMap iteration order is
   * unspecified, so if several values match a path, which one is used is not fixed.
   */
  public static final Map<String, String> proxyHomeMappings = new HashMap<>();

  /**
   * getFileExtension checks these before taking the text after the last dot, so "a.tar.gz" yields
   * "tar.gz" rather than "gz".
   */
  public static final String[] compoundExtensions = new String[]{
      "tar.gz", "tar.bz2", "tar.lzma",
  };

  /**
   * Compared case-insensitively by isImageFile, so "PNG" and "Jpg" also count.
   */
  public static final String[] imageExtensions = {
      "jpg", "jpeg", "png"
  };



  public static boolean isUnderRoot(FileNode fileNode) {
    if (fileNode == null)
      return false;

    String uri = fileNode.getUri();
    // This is a prefix test, so it is true for the recycle bin directory and for everything whose
    // URI starts with it. isRootFile, by contrast, needs exact equality.
    if (!TextUtils.isEmpty(uri) && uri.startsWith(StorageConfig.recycleBinDir))
      //当前选中的是回收站或其子文件
      return true;

    return false;
  }

  /**
   * 判断是否是回收站常用目录
   */
  public static boolean isRootFile(FileNode fileNode) {
    if (fileNode == null)
      return false;

    String uri = fileNode.getUri();
    // Exact equality: a URI carrying an extra trailing slash is not treated as the recycle bin
    // here, whereas isHomeRoot strips such slashes first.
    if (!TextUtils.isEmpty(uri) && uri.equals(StorageConfig.recycleBinDir))
      //当前选中的是回收站
      return true;

    return false;
  }

  public static boolean isHomeRoot(FileNode fileNode) {
    if (fileNode == null)
      return false;

    // Trailing slashes are removed before the comparison, so "dir/" and "dir//" also match.
    // stripTrailingSlashes returns null for an empty path, and the TextUtils.isEmpty check handles
    // that.
    String path = stripTrailingSlashes(fileNode.getAbsolutePath2());
    if (!TextUtils.isEmpty(path) && path.equals(StorageConfig.recycleBinDir))
      //当前选中的是回收站
      return true;

    return false;
  }

  /**
   * 回收站目录是否有内容
   */
  public static boolean hasRecycleBinFiles() {
    // File.list returns null when the directory is missing, is not a directory, or cannot be read;
    // all of these count as "no files".
    String[] names = new File(StorageConfig.recycleBinDir).list();
    return names != null && names.length > 0;
  }

  /**
   * 父路径是否为 { @link StorageConfig#monitoredDir }
   */
  public static boolean isInMonitoredDir(String path) {
    // getParentPath keeps a trailing separator, so it must be stripped before the equality test:
    // "/a/b/c" gives "/a/b/", then "/a/b".
    String parent = stripTrailingSlashes(getParentPath(path));
    return parent != null && parent.equals(StorageConfig.monitoredDir);
  }


  /**
   * 判断是否是磁盘存储根目录
   */
  public static boolean isDiskStoragePath(String path) {
    // The service check comes first, so no path counts as a disk root without it. A null path
    // returns false instead of failing.
    return DeviceUtils.hasPhoenixService() && path != null && diskStorageRoots.contains(path);
  }

  public static boolean isSystemFile(File file){
    return file != null && file.getName() != null && systemFileNames.contains(file.getName());
  }

  public static boolean isBootFile(File file){
    return file != null && file.getName() != null && bootFileNames.contains(file.getName());
  }

  /**
   * Copy the stream with the default buffer size.
   */
  public static void copyStream(OutputStream sout, InputStream sin) throws IOException {
    // The default buffer is 524288 bytes (512 KiB).
    copyStreamWithBuffer(sout, sin, 524288);
  }

  /**
   * Copy the stream.
   *
   * @param sout output stream
   * @param sin  input stream
   * @param len  buffer size
   * @throws IOException
   */
  public static void copyStreamWithBuffer(OutputStream sout, InputStream sin, final int len)
      throws IOException {
    // Both streams are left open and unflushed; the caller owns them. The loop ends only when read
    // returns -1, so a read that returns 0 simply loops again.
    final byte[] buffer = new byte[len];
    int n = -1;
    while ((n = sin.read(buffer)) != -1) {
      sout.write(buffer, 0, n);
    }
  }

  /**
   * Copy the stream with progress, with the default buffer size.
   */
  public static long copyStreamWithProgress(InputStream in, OutputStream out, TaskListener listener)
      throws IOException {
    return copyStreamWithProgressAndBuffer(in, out, listener, 524288);
  }


  /**
   * Copy the stream, with progress, with a specified buffer size. Return the number of total
   * bytes copied so that one can confirm if the number of bytes copied match the size of the
   * source file.
   *
   * @param in       input source
   * @param out      output source
   * @param listener Listener that notifies bytes copied
   * @return Number of bytes copied from input to output
   * @throws IOException
   */
  public static long copyStreamWithProgressAndBuffer(
      InputStream in, OutputStream out, TaskListener listener, final int bufferSize)
      throws IOException {
    final byte[] buffer = new byte[bufferSize];
    long totalCopied = 0;
    int bytesRead;
    while (-1 != (bytesRead = in.read(buffer))) {
      out.write(buffer, 0, bytesRead);
      // The listener is called once per chunk with that chunk's byte count and must not be null.
      // The returned total lets the caller compare it with the source length.
      listener.reportBytes(bytesRead);
      totalCopied += bytesRead;
    }
    return totalCopied;
  }

  /**
   * Delete the folder
   *
   * @param dir   folder to delete
   * @param taskHandle Task that informs cancellation to break the delete
   * @return Returns true if the target dir was successfully deleted
   */
  public static boolean deleteRecursively(final File dir, final TaskHandle taskHandle, final TaskListener listener) {
    // Cancellation is checked once per call, meaning once per directory visited. Files already
    // removed stay removed when this returns false.
    if ((taskHandle != null && taskHandle.isCancelled())) {
      return false;
    }
    // listFiles returns null for a plain file or on an I/O error; the method then goes straight to
    // deleting dir itself.
    File[] files = dir.listFiles();
    if (null != files) {
      for (int i = 0; i < files.length; ++i) {
        if (files[i].isDirectory()) {
          // The first failure anywhere stops the whole walk and returns false up the recursion,
          // leaving the rest of the tree in place.
          if (!deleteRecursively(files[i], taskHandle, listener)) {
            return false;
          }
        }
        else {
          if (!files[i].delete()) {
            return false;
          }
          if(listener != null) {
            // Reports 1 per deleted file, so progress here counts files, not bytes. Directories
            // are not reported.
            listener.reportBytes(1);
          }
        }
      }
    }
    // The directory is removed last because a non-empty directory cannot be deleted.
    return dir.delete();
  }

  /**
   * 把字符串 path 两边的 { @link File#separator } 去掉
   * @param path: 输入字符串
   * @return 返回两边都是非 { @link File#separator } 的字符串
   */
  public static String trimSeparators(final String path) {
    if (TextUtils.isEmpty(path)) {
      return path;
    }

    // Both ends move inward past separators. For example, "//a/b/" gives a start of 2 and an end
    // of 4, so the result is "a/b". A string made only of separators returns "".
    int startIndex = 0;
    int endIndex = path.length() -1;
    final char separator = File.separatorChar;

    while (startIndex <= endIndex && path.charAt(startIndex) == separator) {
      startIndex++;
    }

    if (startIndex > endIndex) {
      return "";
    }
    // When start equals end, the single remaining character is already known not to be a
    // separator, so the trailing scan is skipped.
    if (startIndex < endIndex) {
      while (endIndex > startIndex && path.charAt(endIndex) == separator) {
        endIndex--;
      }
    }

    return path.substring(startIndex, endIndex + 1);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatDateTime(Date time){
    // The pattern comes from a string resource. A new SimpleDateFormat is built on each call, so
    // no formatter instance is shared between threads.
    String dataString = ResourceUtils.getString3(R.string.date_format);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataString);
    return simpleDateFormat.format(time);
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatDate(long time){
    // Formats in the default time zone; for example, a timestamp on the fifth of March gives
    // "yyyy/03/05" with the year filled in.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    return simpleDateFormat.format(new Date(time));
  }


  @SuppressLint("SimpleDateFormat")
  public static String formatTime(long time){
    // "H" is the 24-hour field without a leading zero, so five past nine in the morning prints
    // "9:05" and in the evening "21:05".
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
    return simpleDateFormat.format(new Date(time));
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatClassicalDate(long time){
    return new SimpleDateFormat(ResourceUtils.getString3(R.string.date_format_classical_property)).format(new Date(time));
  }

  public static String toWholeNumberString(double n) {
    // BigDecimal(double) keeps the exact binary value, then it is rounded half-up to an integer:
    // 1.5 becomes "2" and 2.4 becomes "2".
    BigDecimal b = new BigDecimal(n);
    b = b.setScale(0, BigDecimal.ROUND_HALF_UP);
    return b.toString();
  }

  /**
   * 返回 float 精度的数值
   */
  public static double roundToOneDecimal(double n) {
    BigDecimal b = new BigDecimal(n);
    b.setScale(1, BigDecimal.ROUND_HALF_UP);
    // The float conversion is what limits the precision of the returned value. The DecimalFormat
    // in formatSizeWithDigits then decides how many decimals are printed.
    return b.floatValue();
  }

  /**
   * 整数加千位分隔符
   */
  public static String formatWithThousandsSeparator(long value) {
    String digits = String.valueOf(value);
    // The sign is removed before grouping and put back afterwards, so -123456 becomes "-123,456"
    // and a comma never lands next to the minus sign.
    boolean negative = digits.startsWith("-");
    if (negative) {
      digits = digits.substring(1);
    }

    String fraction = null;
    if (digits.indexOf('.') != -1) {
      fraction = digits.substring(digits.indexOf('.'));
      digits = digits.substring(0, digits.indexOf('.'));
    }

    // The digits are reversed, a comma is inserted every four positions (three digits plus the
    // comma just added), and the result is reversed back. For 1234567: "7654321" becomes
    // "765,4321", then "765,432,1", which reverses to "1,234,567".
    StringBuilder builder = new StringBuilder(digits);
    builder.reverse();
    for (int i = 3; i < builder.length(); i += 4) {
      builder.insert(i, ',');
    }
    builder.reverse();

    if (negative) {
      builder.insert(0, '-');
    }
    if (fraction != null) {
      builder.append(fraction);
    }
    return builder.toString();
  }

  public static String formatSizeSimple(long byteSize, int factionDigits) {
    // Zero and negative sizes both print "0KB". The thresholds are binary (1024, 1048576, and so
    // on), and each result is rounded half-up to a whole number.
    if (byteSize <= 0) {
      return "0KB";
    }
    else if (byteSize >= 0 && byteSize < 1024) {
      // Sizes below 1024 print as whole bytes with no space, for example "512B".
      return toWholeNumberString((double) byteSize) + "B";
    }
    else if (byteSize >= 1024 && byteSize < 1048576) {
      // For example, 1536 bytes is 1.5, which rounds to "2KB". A value just under a threshold can
      // round up to "1024" in the smaller unit.
      return toWholeNumberString((double) byteSize / 1024) + "KB";
    }
    else if (byteSize >= 1048576 && byteSize < 1073741824) {
      return toWholeNumberString((double) byteSize / 1048576) + "MB";
    }
    else if (byteSize >= 1073741824 && byteSize < 1099511627776L) {
      return toWholeNumberString((double) byteSize / 1073741824) + "GB";
    }
    else {
      return toWholeNumberString((double) byteSize / 1099511627776L) + "TB";
    }
  }

  public static String formatSizeCompact(long bytes){
    long remainFileLength = bytes;
    long cutter = 1024;
    // Each pass divides by 1024, so remainFileLength ends as the integer amount in the largest
    // unit used (at most TB). For 5,000,000 bytes, the division by 1024 gives 4882, then 4, and
    // the loop stops when dividing by 1073741824 gives 0.
    while (bytes / cutter > 0 && cutter <= 1073741824) {
      cutter *= 1024;
      remainFileLength /= 1024;
    }

    // The number of decimals is chosen from the leading amount: 100 or more gives 0, 10 to 99
    // gives 1, and smaller gives 2. For the 5,000,000-byte example, 4 leads to 2.
    if(remainFileLength >= 100) {
      return formatSizeSimple(bytes,0);
    } else if(remainFileLength >= 10) {
      return formatSizeSimple(bytes,1);
    }
    return formatSizeSimple(bytes,2);
  }


  /**
   * 获取cache目录.
   * <pre>
   *     优先级:
   *     1. 外部存储的cache
   *     2. 内部存储的cache
   *     3. null
   * </pre>
   */
  public static String getCacheDirectory(Context context) {
    File appCacheDir = null;
    // The external cache is tried when external storage is mounted, or when it is built in and not
    // removable. getExternalCacheDir may still return null, in which case the internal cache is
    // used.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) {
      appCacheDir = context.getExternalCacheDir();
    }

    if (appCacheDir == null) {
      appCacheDir = context.getCacheDir();
    }

    // Returns null only when neither cache directory exists and mkdirs cannot create it.
    if (appCacheDir != null && (appCacheDir.exists() || appCacheDir.mkdirs())) {
      return appCacheDir.getPath();
    }
    return null;
  }

  public static boolean isSpecialPath(String path) {
    // The path must not be null. This is a plain prefix test against the Android data directory
    // setting.
    return path.startsWith(StorageConfig.androidDataDir);
  }

  /**
   * 判断路径是否是压缩文件类型
   * @param path: 名称
   * @return 判断路径是否是压缩文件类型
   */
  public static boolean isArchiveName(String path) {
    // Whatever PreviewManager.isPreviewable accepts for this path counts as an archive here.
    return PreviewManager.isPreviewable(path);
  }

  /**
   * read the first line of text file
   */
  public static String readFirstLine(String filename) {
    File file = new File(filename);
    BufferedReader reader = null;
    String retString = null;
    try {
      // A missing file throws FileNotFoundException, which is an IOException, so the method
      // returns null. An empty file also gives null, because the loop body never runs.
      reader = new BufferedReader(new FileReader(file));
      String tempString = null;
      // The loop breaks after the first line, so at most one line is read.
      while ((tempString = reader.readLine()) != null) {
        retString = tempString;
        break;
      }
      reader.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return retString;
  }

  public static void writeTextFile(String filename, String content) {
    File file = new File(filename);
    FileWriter writer;
    try {
      // FileWriter truncates an existing file and uses the platform default charset. Failures are
      // only printed, and the caller is not told about them.
      writer = new FileWriter(file);
      writer.write(content);
      writer.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static boolean isHiddenName(String fileName){
    // A name starting with "." or "$" counts as hidden. The name must not be null.
    return fileName.startsWith(".") || fileName.startsWith("$");
  }

  public static boolean isHiddenFile(File file){
    // && binds tighter than ||, so "$" names count as hidden only directly under one of the disk
    // roots. File.isHidden and a leading "." count everywhere.
    return file.isHidden() || file.getName().startsWith(".")
            || FileUtils.isDiskStoragePath(file.getParent()) && file.getName().startsWith("$");
  }

  public static boolean isHiddenSmbFile(SmbFile file){
    try {
      // Any SmbException while querying the server is treated as "not hidden".
      return file.isHidden() || FileUtils.isHiddenName(file.getName());
    } catch (SmbException e) {}
    return false;
  }

  /**
   * turn the byte array to Hex String
   *
   * @param by the byte array
   */
  public static String bytesToHex(byte[] by) {
    StringBuffer buf = new StringBuffer();
    for (byte aBy : by) {
      // Each signed byte is shifted into 0..255 and padded to two hex digits: -1 becomes 255,
      // which is "ff", and 10 becomes "0a".
      int a = aBy;
      if (a < 0)
        a += 256;
      if (a < 0x00000010)
        buf.append("0");
      buf.append(Integer.toHexString(a));
    }
    return buf.toString();
  }

  /**
   * @return the size of the first system block device listed in /proc/partitions
   */
  public static long getInternalStorageSize(){
    String DISK_PATH = "/proc/partitions";
    File procFile = new File(DISK_PATH);
    // Returns 0 without reading anything when the file is absent or unreadable.
    if (procFile.exists() && procFile.canRead()) {
      BufferedReader procBuffer = null;
      try {
        procBuffer = new BufferedReader(new FileReader(procFile));
        String        line;
        String[]      fields  = new String[4];
        int           counter;

        while ((line = procBuffer.readLine())!=null) {
          // /proc/partitions lines are "major minor #blocks name". Splitting on single whitespace
          // characters produces empty tokens, and the loop keeps the first four non-empty ones.
          String[] tokens=line.split("\\s");

          counter=0;

          for(int i=0; i<tokens.length; i++) {
            if(!TextUtils.isEmpty(tokens[i])) {
              if(counter <4) {
                fields[counter]=tokens[i];
                counter++;
              } else {
                break;
              }
            }
          }
          // The fields array is reused across lines, so a line with fewer than four tokens keeps
          // values from an earlier line. The header line puts "name" in the fourth field, and that
          // is not a device name.
          if(FileUtils.systemDevices.contains(fields[3])){
            procBuffer.close();
            // The block count is in 1 KiB units, hence the multiplication by 1024. Any exception,
            // such as a number format error, falls through so that 0 is returned.
            return Long.parseLong(fields[2]) * 1024;
          }
        }
      } catch (Exception e) {
      } finally {
        try {
          procBuffer.close();
        } catch (IOException ignored) {
        }
      }
    }
    return 0;
  }

  /**
   * Compute the actual used space of all specified volumes.
   * @param volumes An array of volume paths
   * @return The used space.
   */
  public static long getUsedSpace(String[] volumes) {
    // Returns the sum of totals minus the sum of available space. A volume whose StatFs fails is
    // skipped.
    long totalUsed = 0,
        totalAvailable = 0,
        lastTotal = 0;
    for (String volume : volumes) {
      try {
        StatFs statFs = new StatFs(volume);
        // blockSize is held as a long, so the block count times block size is computed in 64 bits
        // and does not overflow int.
        long blockSize = statFs.getBlockSize();
        long total = statFs.getBlockCount() * blockSize;
        long available = statFs.getAvailableBlocks() * blockSize;
        // When a volume reports the same total as the one just before it, the two are treated as
        // one filesystem and counted once. Only adjacent repeats are caught.
        if (lastTotal != total) {
          totalAvailable += available;
          totalUsed += total;
          lastTotal = total;
        }
      } catch (Exception e){
      } // do nothing
    }
    return totalUsed - totalAvailable;
  }

  /**
   * 通过空间大小,向上匹配最接近 2^N 个GB.
   * @param space 参数
   * @return 不小于 512GB 时返回原值，否则向上取最近的 2^N GB.
   */
  public static long roundToPowerOfTwoGb(long space) {
    // The loop tests 1, 2, 4 up to 512 GiB and returns the first power strictly above space. About
    // 30 GiB gives 32 GiB, while exactly 32 GiB gives 64 GiB. Anything from 512 GiB up is returned
    // unchanged.
    for(int i=0;i< 10;i++){
      if(space < Math.pow(2,i) * (1 << 30)){
        return (long) Math.pow(2,i) * (1 << 30);
      }
    }
    return space;
  }

  /**
   * 按 B/KB/MB/GB/TB 格式化大小, 保留 factionDigits 位小数
   */
  public static String formatSizeWithDigits(long byteSize, int factionDigits) {
    if (byteSize <= 0) {
      return "0 KB";
    }

    // For example, 2 builds the pattern "##0.00". DecimalFormat follows the default locale's
    // decimal separator and rounds half-even.
    final DecimalFormat df = new DecimalFormat(buildDecimalPattern(factionDigits));

    if (byteSize >= 0 && byteSize < 1024) {
      // The thresholds are the same as in formatSizeSimple, but the unit text comes from resources
      // and the decimals come from the pattern. 1536 bytes with 2 digits gives "1.50" followed by
      // the KB string.
      return df.format(roundToOneDecimal((double) byteSize)) + ResourceUtils.getString3(R.string.format_file_size_byte);
    }
    else if (byteSize >= 1024 && byteSize < 1048576) {
      return df.format(roundToOneDecimal((double) byteSize / 1024)) + ResourceUtils.getString3(R.string.format_file_size_kb);
    }
    else if (byteSize >= 1048576 && byteSize < 1073741824) {
      return df.format(roundToOneDecimal((double) byteSize / 1048576)) + ResourceUtils.getString3(R.string.format_file_size_mb);
    }
    else if (byteSize >= 1073741824 && byteSize < 1099511627776L) {
      return df.format(roundToOneDecimal((double) byteSize / 1073741824)) + ResourceUtils.getString3(R.string.format_file_size_gb);
    }
    else {
      return df.format(roundToOneDecimal((double) byteSize / 1099511627776L)) + ResourceUtils.getString3(R.string.format_file_size_tb);
    }
  }

  /**
   * 对文件大小格式化
   */
  public static String formatFileSize(long fileLimit) {
    long remainLimit = fileLimit;
    long cutter = 1024;

    // This uses the same magnitude walk as formatSizeCompact. About 150 MiB leads to 0 decimals,
    // 12 MiB to 1, and 5 MiB to 2.
    while (fileLimit / cutter > 0 && cutter <= 1073741824) {
      cutter *= 1024;
      remainLimit /= 1024;
    }

    if(remainLimit >= 100) {
      return formatSizeWithDigits(fileLimit,0);
    } else if(remainLimit >= 10) {
      return formatSizeWithDigits(fileLimit,1);
    }
    return formatSizeWithDigits(fileLimit,2);
  }

  /**
   * The "0" characters after the point force fixed decimals, so 3 gives "##0.000" and trailing
   * zeros are kept.
   */
  public static String buildDecimalPattern(int decimalCount) {
    if (decimalCount <= 0) {
      return "##0";
    }

    String pattern = "##0.";

    for (int i = 0; i < decimalCount; i++) {
      pattern += "0";
    }
    return pattern;
  }

  public static boolean isEmpty(Collection<?> items) {
    return items == null || items.isEmpty();
  }

  public static boolean isEmptySelection(List<FileNode> selectItems){
    // A selection holding only the EmptyItem placeholder counts as empty, just like null or no
    // items.
    if(selectItems == null || selectItems.size() == 0){
      return true;
    }
    return selectItems.size() == 1 && selectItems.get(0) instanceof EmptyItem;
  }

  /**
   * Folder and file counts skip EmptyItem placeholders. usedSpace sums only the sizes of
   * non-directory entries. Volume figures are gathered only when currentNode.getStarred() is true;
   * displayTotal is set only for a MyDevice, so it stays 0 otherwise.
   */
  public static SpaceInfo getStorageStats(List<FileNode> fileNodes, FileNode currentNode) {
    long usedSpace = 0,totalSpace = 0,availableSpace = 0,displayTotal = 0;
    int folders = 0,files = 0;
    boolean showFreeSpace = false;

    if (fileNodes != null) {
      for (FileNode fileNode : fileNodes) {
        if(fileNode instanceof EmptyItem)
          continue;

        if (fileNode.getDirectory()) {
          folders++;
        }
        else {
          files++;
          usedSpace  += fileNode.getSize();
        }
      }
    }

    if(currentNode != null && currentNode.getStarred()) {
      String currPath = currentNode.getUri();
      String[] volumes;

      // A MyDevice measures every path in systemPaths and turns on showFreeSpace. Any other node
      // measures just its own URI.
      if(currentNode instanceof MyDevice){
        volumes     = systemPaths;
        showFreeSpace = true;
      } else {
        showFreeSpace = false;
        volumes     = new String[] {currPath};
      }

      long lastTotal = 0;
      for (String path : volumes) {
        try {
          StatFs statFs = new StatFs(path);
          long blockSize        = statFs.getBlockSize();
          long total            = statFs.getBlockCount() * blockSize;
          long available        = statFs.getAvailableBlocks() * blockSize;
          // The adjacent-duplicate skip applies only in the MyDevice case. A single volume is
          // always added.
          if (!showFreeSpace || lastTotal != total    ) {
            availableSpace += available;
            totalSpace      += total;
            lastTotal       = total;
          }
        } catch (Exception e){
        } // do nothing
      }
    }
    if(showFreeSpace){
      // The size shown is the /proc/partitions size rounded up by roundToPowerOfTwoGb. When that
      // read returns 0, the StatFs total is used instead.
      long internalSpace = getInternalStorageSize();
      //roundToPowerOfTwoGb取整.
      displayTotal = internalSpace > 0 ? roundToPowerOfTwoGb(internalSpace) : totalSpace;
    }
    // The constructor order is folders, files, used, display total, available, total.
    return new SpaceInfo(folders,files,usedSpace,displayTotal,availableSpace,totalSpace);
  }


  public static String getFileName(String fullPath) {
    // An empty or null path makes stripTrailingSlashes return null and the next call fail, so
    // callers must pass a non-empty path. "/a/b/" gives "b".
    String path = stripTrailingSlashes(fullPath);
    if(path.contains(File.separator))
      return path.substring(path.lastIndexOf(File.separator) + 1);
    return path;
  }

  /**
   * @param path: 路径
   * @return 返回路径的父路径，如果没有父路径则返回 { @link File#separator }
   */
  public static String getParentPath(String path) {
    path = stripTrailingSlashes(path);
    if (TextUtils.isEmpty(path))
      return File.separator;

    // "/a/b" gives "/a/". "/a", where the only separator is at index 0, gives "/", and a name with
    // no separator also gives "/".
    int end = path.lastIndexOf(File.separator);
    if (end > 0) {
      return path.substring(0, path.lastIndexOf(File.separator) + 1);
    }  else {
      return File.separator;
    }
  }

  /**
   * 去掉末尾的斜杠和 smb:// 前缀, 有 @ 时取 @ 之后的部分
   */
  public static String getSmbAddress(String path) {
    if (path == null) {
      return "";
    }
    // The path must not be empty, because the last-character substring would throw. Only one
    // trailing separator is removed.
    if (File.separator.equals(path.substring(path.length() - 1, path.length()))) {
      path = path.substring(0, path.length() - 1);
    }
    if (path.contains("@")) {
      return path.substring(path.indexOf('@') + 1);
    }
    return path.startsWith("smb://") ? path.substring(6) : path;
  }

  /**
   * 把真实路径转换为显示路径
   * @param mounts: 挂载项
   * @param realPath: 真实路径
   * @param position: 不为空时写入匹配项的分组和序号
   */
  public static String toDisplayPath(Map<String, List<BrowseEntry>> mounts, String realPath, Point position) {
    if (mounts == null) {
      return realPath;
    }
    // This fixed prefix becomes "ProxyHome/" before any mount lookup, and position is not written.
    if (realPath.startsWith("/data/media/0/volume/")) {
      return realPath.replaceFirst("^/data/media/0/volume/", "ProxyHome" + File.separator);
    }

    // Groups are searched in rootKeys order. groupIndex counts every key, including ones missing
    // from mounts, so position.x indexes rootKeys and position.y indexes the entry within that
    // group's list.
    String[] rootKeys = FileRepository.getInstance().rootKeys;
    int groupIndex = -1;
    for (String key : rootKeys) {
      groupIndex++;
      if (mounts.containsKey(key)) {
        int entryIndex = -1;
        for (BrowseEntry entry : mounts.get(key)) {
          entryIndex++;
          // A root "/" entry is skipped because it would match every path. A match needs equality
          // or a prefix that ends in a separator, so "/mnt/usb10" does not match an entry for
          // "/mnt/usb1".
          if (File.separator.equals(entry.path)
              || !realPath.startsWith(toDirectoryPrefix(entry.path)) && !realPath.equals(entry.path)) {
            continue;
          }
          if (position != null) {
            position.x = groupIndex;
            position.y = entryIndex;
          }
          // Pattern.quote makes the entry path match literally. For an entry path of "/mnt/usb1"
          // named "USB", "/mnt/usb1/docs" becomes "/USB/docs".
          return realPath.replaceFirst("^" + Pattern.quote(stripTrailingSlashes(entry.path)), File.separator + entry.name);
        }
      }
    }

    // Used only when no mount entry matched; the external root prefix is shown under the localized
    // sdcard name.
    String externalRoot = stripTrailingSlashes(StorageConfig.externalRoot);
    if (realPath.startsWith(externalRoot)) {
      String sdcardName = ResourceUtils.getString3(R.string.sdcard);
      return realPath.replaceFirst("^" + Pattern.quote(externalRoot), File.separator + sdcardName);
    }
    return realPath;
  }


  /**
   * 把显示路径转换为真实路径
   * @param realPath: 输入路径
   * @return 返回转换后的路径, 如果路径只有 ProxyHome 对应的根节点则返回 ProxyHome
   */
  public static String toRealPath(Map<String, List<BrowseEntry>> mounts, String realPath) {
    if(TextUtils.isEmpty(realPath) || mounts == null){
      return realPath;
    }

    String _realPath = realPath;

    // A leading separator is added so that the split below puts the first name in items[1].
    // "USB/docs" becomes "/USB/docs", which splits to "", "USB", "docs".
    if(!_realPath.startsWith(File.separator)){
      _realPath = File.separator + _realPath;
    }

    String[] items = _realPath.split("/");
    // A path of just "/" splits to an empty array and is returned as it is.
    if (items.length < 2) {
      return _realPath;
    }

    String rootPathName = items[1];
    if(TextUtils.isEmpty(rootPathName))
      return _realPath;

    // The search does not stop after a match, so every entry whose name equals the first segment
    // rewrites the path in turn.
    for(List<BrowseEntry> list : mounts.values()) {
      for (BrowseEntry entry: list) {
        if (rootPathName.equals(entry.name)) {
          if (entry.path.equals("ProxyHome")){
            // The "/name/" prefix is cut off, and the start is clamped so that "/name" alone does
            // not throw. For example, "/Home/x" with the name "Home" leaves "x".
            int start = ("/" + entry.name + "/").length();
            _realPath = _realPath.substring(start >= _realPath.length() ? _realPath.length() : start);

            //2/ 转成 proxyhome
            if(TextUtils.isEmpty(_realPath))
              return "ProxyHome";

            // 按映射表替换路径前缀
            for (String key : proxyHomeMappings.keySet()) {
              // Only the first mapping value that prefixes the remainder is replaced by its key.
              String value = proxyHomeMappings.get(key);
              if (_realPath.startsWith(value)) {
                _realPath = _realPath.replaceFirst("^" + Pattern.quote(value), key);
                break;
              }
            }
          } else if(entry.path.startsWith("smb://")) {
            _realPath = _realPath.replaceFirst("^/" + Pattern.quote(entry.name) + "/", entry.path);
          } else{
            // With an entry path of "/mnt/usb1" named "USB", "/USB/docs" becomes "/mnt/usb1/docs".
            _realPath = _realPath.replaceFirst("^/" + Pattern.quote(entry.name), entry.path);
          }
        }
      }
    }
    return _realPath;
  }

  /**
   * 判断输入的名称是否是 apk 结尾
   * @param name: 输入名称
   * @return 判断输入的名称是否是 apk 结尾
   */
  public static boolean isApkName(String name) {
    if (!TextUtils.isEmpty(name)) {
      // getFileExtension returns null for names with no dot or a leading dot. Those are rejected,
      // and "APK" also matches because the comparison ignores case.
      String extension = getFileExtension(name);
      if(TextUtils.isEmpty(extension))
        return false;

      if (extension.equalsIgnoreCase("apk")) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断当前选择的文件是否是压缩文件
   * @param fileNode: 选择的文件
   * @return 是否是压缩文件
   */
  public static boolean isArchiveFile(FileNode fileNode) {
    // Only an existing non-directory is tested; the URI is what gets passed to PreviewManager.
    if(fileNode != null && fileNode.getExists() && !fileNode.getDirectory()) {
      return PreviewManager.isPreviewable(fileNode.getUri());
    }
    return false;
  }

  public static boolean isImageFile(FileNode fileNode){
    if(fileNode == null){
      return false;
    }

    // The extension comes from the node's getName2 value rather than its URI. A null or dot-less
    // name gives no extension and false.
    String extension = FileUtils.getItemExtension(fileNode);
    if(TextUtils.isEmpty(extension)){
      return false;
    }

    for(String imgExtension : imageExtensions){
      if(extension.equalsIgnoreCase(imgExtension)){
        return true;
      }
    }

    return false;
  }

  /**
   * 去除右边斜杠
   */
  public static String stripTrailingSlashes(final String path) {
    if (TextUtils.isEmpty(path))
      return null;

    // The pattern matches the run of slashes at the end, so "a//" gives "a" and "/" gives "". Null
    // or empty input returns null, which some callers depend on.
    return path.replaceFirst("/*$", "");
  }

  /**
   * 去除末尾一个斜杠
   */
  public static String removeTrailingSlash(String path) {
    // Removes exactly one slash, so "a//" keeps "a/".
    return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  /**
   * 去除左边斜杠
   */
  public static String stripLeadingSlashes(final String path) {
    // The path must not be null; all leading slashes go, so "//a" gives "a".
    return path.replaceFirst("^/*", "");
  }

  /**
   * 去除两边 "/"
   */
  public static String trimSlashes(final String path) {
    // "///a/b//" gives "a/b". A path made only of slashes becomes "" after the first step, and
    // then null.
    return stripTrailingSlashes(stripLeadingSlashes(path));
  }

  /**
   * 判断是否是 smb 路径
   * @param path: 输入路径
   * @return 是否以 smb:// 开头
   */
  public static boolean isSmbPath(final String path) {
    // The test is case-sensitive and the path must not be null.
    return path.startsWith("smb://");
  }

  /**
   * 把路径末尾的分隔符统一为一个 /
   *
   * @param path 路径
   * @return 返回以单个分隔符结尾的路径
   */
  public static String toDirectoryPrefix(final String path) {
    if (TextUtils.isEmpty(path))
      return path;

    final int end = path.length();
    final char separator = File.separatorChar;

    // pos walks back over trailing separators. "/a/b" has none and gets one added; "/a/b///" stops
    // at "b" and keeps exactly one, giving "/a/b/"; "///" runs past the start and becomes "/".
    int pos = end-1;
    char c = path.charAt(pos);

    while (c == separator) {
      pos--;
      if (pos < 0) {
        break;
      } else {
        c = path.charAt(pos);
      }
    }

    if (pos ==  end -1) {
      return path + File.separator;
    } else if (pos < 0) {
      return "/";
    } else {
      return path.substring(0, pos+2);
    }
  }

  /**
   * 通过 StatFs 判断两个路径是否在同一存储卷.
   * @param originPath：原始路径
   * @param destPath：目标路径
   */
  public static boolean isSameVolume(final String originPath, final String destPath) {
    StatFs destStat = null;
    StatFs originStat = null;
    try {
      originStat = new StatFs(originPath);
      destStat = new StatFs(destPath);
    } catch (Exception e) {
    }
    // The two paths are judged to be on the same volume only when all four StatFs counters are
    // equal. If either StatFs construction fails, the result is false.
    return  ( originStat!=null && destStat!=null
        && originStat.getBlockCount() == destStat.getBlockCount()
        && originStat.getBlockSize() == destStat.getBlockSize()
        && originStat.getFreeBlocks() == destStat.getFreeBlocks()
        && originStat.getAvailableBlocks() == destStat.getAvailableBlocks());
  }


  /**
   * 去除名称后缀
   * @param fileName: 文件名
   * @return 返回去除名称后缀
   */
  public static String removeExtension(String fileName) {
    // Cuts at the last dot, so "a.tar.gz" gives "a.tar", and ".bashrc" gives "" because its only
    // dot is at index 0.
    if (fileName.contains(".")) {
      return fileName.substring(0, fileName.lastIndexOf("."));
    }
    return fileName;
  }

  /**
   * 获得扩展后缀.
   * @param path: 输入参数
   * @return 返回路径扩展后缀,不带　 '.'
   */
  public static String getFileExtension(String path) {
    if (TextUtils.isEmpty(path))
      return null;

    int index = path.lastIndexOf('.');

    // A dot at index 0, as in ".profile", means there is no extension.
    if (index == -1 || index == 0)
      return null;

    // The compound suffixes are tried before the last-dot rule, so "x.tar.bz2" gives "tar.bz2".
    for (int i = 0, len = compoundExtensions.length; i < len; i++) {
      if (path.endsWith("." + compoundExtensions[i])) {
        return compoundExtensions[i];
      }
    }

    return path.substring(index + 1);
  }

  public static String getItemExtension(FileNode fileNode) {
    return getFileExtension(fileNode.getName2());
  }

  /**
   * 为已存在的路径生成不重复的文件名, 如 name(1).ext
   */
  public static String getUniqueFileName(String path) {
    // Returns a bare name, not a path. When the path does not exist, the existing file name is
    // returned unchanged.
    FileNode fileNode = FileNode.fromPath(path);
    if (fileNode != null && fileNode.getExists()) {
      String name = fileNode.getName2();
      // The number goes before the last dot, or at the end when there is no dot or the dot is
      // first: "b.txt" gives "b(1).txt" and ".cfg" gives ".cfg(1)".
      int dotIndex = name.lastIndexOf('.');
      if (dotIndex <= 0) {
        dotIndex = name.length();
      }
      int i = 1;
      String candidate = name;
      // Each candidate is built from the original name, so tries go "b(1).txt", "b(2).txt" and so
      // on. After 999 tries the last candidate is returned even if it exists.
      while (fileNode.getExists() && i < 1000) {
        candidate = name.substring(0, dotIndex) + "(" + i + ")" + name.substring(dotIndex);
        i++;
        String separator = File.separator;
        // A trailing separator on the input is kept on each candidate, so directory paths are
        // probed in the same form.
        if (!path.endsWith(separator)) {
          separator = "";
        }
        // The parent of the latest candidate is the original directory, so every candidate is
        // tested beside the original.
        fileNode = FileNode.fromPath(getParentPath(fileNode.getUri()) + candidate + separator);
      }
      return candidate;
    }
    return getFileName(path);
  }

  /**
   * 生成不在 existingNames 中的名称, 如 name(1).ext
   */
  public static String getUniqueName(String name, Collection<String> existingNames) {
    // A null or empty collection returns the name unchanged. Otherwise the bare name is tried
    // first, then "name(1)" and so on.
    if (existingNames != null && existingNames.size() != 0) {
      int dotIndex = name.lastIndexOf('.');
      if (dotIndex <= 0) {
        dotIndex = name.length();
      }
      String candidate = name;
      for (int i = 1; i < 1000; i++) {
        if (!existingNames.contains(candidate)) {
          return candidate;
        }
        // The candidate is checked on the next pass, so "(999)" is built but never tested. If the
        // name and "(1)" through "(998)" are all taken, the loop ends and the original name is
        // returned.
        candidate = name.substring(0, dotIndex) + "(" + i + ")" + name.substring(dotIndex);
      }
    }
    return name;
  }

  /**
   * 在 dir 下生成不重复的名称, 只对最后一个 "@@" 分段编号
   */
  public static String getUniqueEntryName(String dir, String name) {
    // dir is concatenated directly, so it must end with a separator.
    File file = new File(dir + name);
    if (!file.exists()) {
      return name;
    }
    // Only the text after the last "@@" gets a number: "a@@b.txt" keeps the prefix "a@@" and tries
    // "b(1).txt", "b(2).txt", and so on.
    String[] parts = name.split("@@");
    int i = 1;
    String lastPart = parts[parts.length - 1];
    String prefix = name.substring(0, name.lastIndexOf(lastPart));
    int dotIndex = lastPart.lastIndexOf('.');
    if (dotIndex <= 0) {
      dotIndex = lastPart.length();
    }
    String candidate = lastPart;
    // The body builds the next candidate and the update step re-creates the File for it, so
    // existence is always tested on the latest candidate, for at most 999 tries.
    for (; file.exists() && i < 1000; i++, file = new File(dir + prefix + candidate)) {
      candidate = lastPart.substring(0, dotIndex) + "(" + i + ")" + lastPart.substring(dotIndex);
    }
    return prefix + candidate;
  }

  public static String getImageResolution(Context context, FileNode fileNode) {
    Point imageSize = null;
    try {
      // Any failure, whether opening the stream or reading the header, leaves imageSize null and
      // produces the "unknown" string.
      imageSize = ImageSizeReader.readSize(fileNode.openInputStream());
    } catch (Exception e) {}

    if (imageSize == null) {
      return context.getString(R.string.unknown);
    }

    // Written as width and height joined by an asterisk, for example "1920*1080".
    return imageSize.x + "*" + imageSize.y;

  }

  /**
   * 返回选中项统计:folders,files.
   */
  public static String getSelectionSummary(Context context, List<FileNode> selectionItems) {
    int foldersCount = 0, filesCount = 0;

    if (selectionItems != null) {
      for (FileNode fileNode : selectionItems) {
        // EmptyItem placeholders are left out of both counts.
        if(fileNode instanceof EmptyItem){
          continue;
        }
        if (fileNode.getDirectory())
          foldersCount++;
        else
          filesCount++;
      }
    }
    // The resource string takes the folder count first and the file count second.
    return context.getString(R.string.multi_desc, foldersCount, filesCount);
  }

  /**
   * 构建 crumbs.
   * @param realPath：当前Path.
   * @param name：显示的根标题名
   * @param that：当前项.
   * @param finder:smb服务.
   * @param treeRoot：树目录.
   */
  public static List<Crumb.CrumbItem> buildCrumbsForPath(String realPath, String name,
                                                         final FileNode that, GarraDexFinder finder, NavigationAdapter.NavItem treeRoot) {
    // The root crumb is always first. After that the method tries, in order: the node's own
    // getCrumbs, a navigation-tree walk for ProxyHome, a single named crumb, the back node, and
    // finally splitting the path relative to the root.
    String rootPath = realPath;

    List<Crumb.CrumbItem> crumbList = new ArrayList<>();
    crumbList.add(new Crumb.CrumbItem(name, rootPath));

    if(rootPath.equals("fileshare://")) {
      //文件共享只显示根节点.
      return crumbList;
    }

    List<Crumb.CrumbItem> list = that.getCrumbs(rootPath);

    // The tree fallback applies only when the node gave no crumbs, the root is "ProxyHome", and
    // the node is not a HomeFolder. If the walk collects nothing, the method continues to the
    // later steps.
    if((list == null || list.size() == 0) && rootPath.equals("ProxyHome")
    && !(that instanceof HomeFolder)){
      //沿导航树向上收集节点构建面包屑
      List<NavigationAdapter.NavItem> tempList = new ArrayList<>();
      // A null treeRoot ends the walk at once, leaving tempList empty.
      NavigationAdapter.NavItem newRoot = treeRoot;
      while (newRoot != null) {
        // Depths 0 and 1 end the walk. Inserting at index 0 keeps the collected items in root-first
        // order.
        if(newRoot.depth == 1 || newRoot.depth == 0){
          //不需要显示根路径.
          break;
        }
        tempList.add(0,newRoot);
        newRoot = newRoot.parent;
      }

      if(tempList.size() > 0){
        for(NavigationAdapter.NavItem item : tempList){
          crumbList.add(new Crumb.CrumbItem(item.title,item.path,item));
        }
        //把自己的面包屑加上.
        List<Crumb.CrumbItem> ownCrumbs = that.buildCrumbs(treeRoot);
        // The node's own buildCrumbs output is appended after the tree crumbs.
        if(ownCrumbs != null && ownCrumbs.size() > 0){
          crumbList.addAll(ownCrumbs);
        }
        return crumbList;
      }
    }

    String parentUri;
    if (list != null && list.size() > 0) {
      // The node's first crumb is dropped when its path equals rootPath, because the root crumb is
      // already in the list.
      if(list.get(0).path.equals(rootPath)){
        //首节点与根节点相同时跳过首节点.
        crumbList.addAll(list.subList(1, list.size()));
      } else{
        crumbList.addAll(list);
      }
      return crumbList;
    } else {
      parentUri = that.getUri();
      // A node whose display name differs from the last segment of its URI, and which is not the
      // root, gets a single crumb under that name.
      if (!that.getName2().equals(getFileName(parentUri)) && !parentUri.equals(rootPath)) {
        //显示名不同于文件名的节点.
        crumbList.add(new Crumb.CrumbItem(that.getName2(), parentUri));
        return crumbList;
      } else {
        FileNode parentNode = that.getBackNode();
        if (parentNode != null) {
          // The parent crumb is left out when the parent is the root, which is already listed.
          // Getting past this block means the node gave no crumbs and has no back node.
          if (!parentNode.getUri().equals(rootPath)) {
            crumbList.add(new Crumb.CrumbItem(parentNode.getName2(), parentNode.getUri()));
          }
          crumbList.add(new Crumb.CrumbItem(that.getName2(), parentUri));
          return crumbList;
        }
      }
    }

    String relativePath;
    String serverHostName = null;

    if (rootPath.equals("smb://") && finder != null && that instanceof SmbNode) {
      //取smb 的根路径的 server name,如果有.
      String server = ((SmbNode) that).getSmbFile().getServer();
      if (!TextUtils.isEmpty(server)) {
        serverHostName = finder.getHostName(server);
      }
    }

    String currentPath;

    // Relative segments are produced only when the node's URI is the root or lies under it. For
    // the root "/storage/x" and "/storage/x/a/b", the crumbs are "a" pointing at "/storage/x/a"
    // and "b" pointing at "/storage/x/a/b".
    if (parentUri.startsWith(toDirectoryPrefix(rootPath)) || parentUri.equals(rootPath)) {
      //转成相对路径
      relativePath = trimSlashes(parentUri.substring(rootPath.length()));
      currentPath = rootPath;
    } else {
      relativePath = "";
      currentPath = "";
    }

    if (!TextUtils.isEmpty(relativePath)) {
      String items[] = relativePath.split(File.separator);
      for (int i = 0; i < items.length; i++) {
        if (currentPath.endsWith(File.separator)) {
          currentPath = currentPath + items[i];
        } else {
          currentPath = currentPath + File.separator + items[i];
        }

        if (that instanceof SmbNode) { //smb 目录路径以 File.separator 结尾
          if (i != items.length - 1 || that.getDirectory()) { //不是最后一项或是最后一项是目录
            if (!currentPath.equals(rootPath)) {
              currentPath = currentPath + File.separator;
            }
          }
        }

        if (i == 0 && !TextUtils.isEmpty(serverHostName)) {
          crumbList.add(new Crumb.CrumbItem(serverHostName, currentPath));
        } else {
          crumbList.add(new Crumb.CrumbItem(items[i], currentPath));
        }
      }
    }
    return crumbList;
  }

  public static List<Crumb.CrumbItem> buildCrumbsForFile(FileNode fileNode, FileNode that) {
    List<Crumb.CrumbItem> crumbItems = new ArrayList<>();
    // A HomeEntryProvider gets no crumbs at all. Otherwise the first crumb is fileNode itself.
    if (fileNode == null || that instanceof HomeEntryProvider) {
      return crumbItems;
    }

    String name = fileNode.getName2();
    String uri = fileNode.getUri();

    crumbItems.add(new Crumb.CrumbItem(name,uri));

    String serverName;
    String relativePath;
    String serverUri;
    String currentPath;

    if(fileNode instanceof NetworkHomeItem){
      String thatUri = that.getUri();
      // that must be an SmbNode whenever fileNode is a NetworkHomeItem, or this cast throws.
      SmbFile smbFile = ((SmbNode) that).getSmbFile();
      if(smbFile != null) {
        String server = smbFile.getServer();
        serverName = GarraDexFinder.getInstance().getHostName(server);
        StringBuilder pathBuilder = new StringBuilder("smb://");
        if(thatUri.startsWith("smb://")) {
          // The scheme is removed, so "host/share/dir/" is what gets split into segments below.
          relativePath = thatUri.substring(6, thatUri.length());
        } else if(thatUri.startsWith("smb:////")){
          relativePath = thatUri.substring(8, thatUri.length());
        } else {
          relativePath = null;
        }

        pathBuilder.append(server).append(File.separator);
        currentPath = pathBuilder.toString();
        if (serverName != null) {
          crumbItems.add(new Crumb.CrumbItem(serverName, currentPath));
        } else {
          crumbItems.add(new Crumb.CrumbItem(server, currentPath));
        }

        if (!TextUtils.isEmpty(relativePath)) {
          String paths[] = relativePath.split(File.separator);
          for (int i = 0; i < paths.length; i++) {
            String tmpPath = paths[i];
            if (!TextUtils.isEmpty(tmpPath) && !trimSlashes(tmpPath.trim()).equals(server)) {
              pathBuilder.append(tmpPath).append(File.separator);
              currentPath = pathBuilder.toString();
              crumbItems.add(new Crumb.CrumbItem(tmpPath, currentPath));
            }
          }
        }
      }
    } else if(fileNode instanceof ProxyLocalFile) {
      // When the current node is fileNode itself, only that one crumb is returned.
      if(fileNode.equals(that)){
        return crumbItems;
      }

      // A UserSpaceFile is anchored at the external root, and other DeviceFiles at their own URI.
      // The current node's URI must be at least as long as that anchor for the substring to work.
      if(fileNode instanceof DeviceFile) {
        if(fileNode instanceof UserSpaceFile){
          serverUri = StorageConfig.externalRoot;
        } else {
          serverUri = fileNode.getUri();
        }
        String thatUri = that.getUri();

        relativePath = trimSlashes(thatUri.substring(serverUri.length(),thatUri.length()));
        StringBuilder pathBuilder = new StringBuilder(serverUri);

        if (!TextUtils.isEmpty(relativePath)) {
          String paths[] = relativePath.split(File.separator);
          for (String tmpPath : paths) {
            // Unlike the smb case, these crumb paths have no trailing separator: the anchor
            // "/mnt/usb1" with "a/b" gives "/mnt/usb1/a" and then "/mnt/usb1/a/b".
            pathBuilder.append(File.separator).append(tmpPath);
            currentPath = pathBuilder.toString();
            crumbItems.add(new Crumb.CrumbItem(tmpPath, currentPath));
          }
        }
      }
    } else if(fileNode instanceof CategoryIndexItem && fileNode.getDepth() == 1){
      // A depth-1 category adds the current node as a second crumb, unless the current node is the
      // category itself.
      if(!that.equals(fileNode)){
        String tmpName = that.getName2();
        String tmpUri = that.getUri();
        crumbItems.add(new Crumb.CrumbItem(tmpName,tmpUri));
      }
    }else if(fileNode instanceof HistoryItem){
        //历史子节点不构建面包屑
    }

    return crumbItems;
  }

  public static String getDeviceModel(Context context) {
    if (context == null)
      return "";

    // A null context gives "". Otherwise Build.MODEL is placed into the model string resource.
    return context.getString(R.string.model, Build.MODEL);
  }
}
