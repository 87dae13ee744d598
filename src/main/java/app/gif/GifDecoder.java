/*
 * Decodes a GIF stream frame by frame into JPEG files inside a cache folder, and records each
 * frame's path and delay in an "info" file there. decode drives the flow: readHeader reads the
 * screen descriptor and global palette, and readContents loops over the blocks. Each image block
 * goes through readFrame, which fills pix with decodeLzw, composites the frame with renderFrame
 * against the last two bitmaps, saves the result and calls the listener. Graphic-control values
 * are set before a frame and moved aside by resetFrameState after it. The static helpers share
 * reservedFolders, so cleanCache removes only cache folders that nobody has reserved.
 */
package app.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.media.HashUtils;
import app.media.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decoder of gif files.
 * 
 * 各帧的文件路径和延时都记录在解码时指定的临时目录下info文件中
 * 
 */

public class GifDecoder {

	public static final String TAG = "GifOpenHelper";
	/**
	 * Absolute paths of cache folders in use. It is accessed through the synchronized static
	 * methods, and cleanCache skips every folder listed here.
	 */
	public static ArrayList<String> reservedFolders = new ArrayList<String>();
	
	/**
	 * Deletes every subfolder of the cache root whose absolute path is not reserved; plain files
	 * in the root are left alone. listFiles returns null when the root can't be listed, and then
	 * nothing is deleted.
	 */
	public static synchronized void cleanCache(Context context) {
		Log.d(TAG, "cleanCache.");
		File root = new File(getCacheRoot(context));
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !reservedFolders.contains(file.getAbsolutePath())) {
					Log.d(TAG, "Deleting folder: " + file.getAbsolutePath());
					HashUtils.deleteRecursively(file);
				}
			}
		}
	}
	
	/**
	 * Uses the app-private directory "gif_cache" (mode 0 is private); getDir creates it if it
	 * doesn't exist.
	 */
	public static String getCacheRoot(Context context) {
		return context.getDir("gif_cache", 0).getAbsolutePath();
	}
	
	/**
	 * Names the folder after the MD5 hex of the source path, so the same source always maps to the
	 * same folder, and a path of any length gives a fixed-size name.
	 */
	public static String getFolderPath(Context context, String path) {
		return getCacheRoot(context) + File.separator + HashUtils.md5HexOfString(path);
	}
	
	/**
	 * Unreserves one folder. The whole cache is wiped only when no folder is reserved any more, so
	 * folders still in use survive.
	 */
	public static synchronized void releaseFolder(Context context, String path) {
		Log.d(TAG, "Release folder: " + path);
		reservedFolders.remove(path);
		if (reservedFolders.size() == 0) {
			cleanCache(context);
		}
	}
	
	/**
	 * A path is added at most once, so a single releaseFolder call undoes any number of reserves.
	 */
	public static synchronized void reserveFolder(String path) {
		Log.d(TAG, "Reserve folder: " + path);
		if (!reservedFolders.contains(path)) {
			reservedFolders.add(path);
		}
	}
	
	/**
	 * A folder counts as decoded only if it is a directory holding an "info" file. decode writes
	 * that file after all frames and deletes the folder on failure. With reserve set, a hit is
	 * also reserved inside the same locked call, so cleanCache cannot remove it in between.
	 */
	public static synchronized boolean isCached(String srcPath, boolean reserve) {
		boolean cached = false;
		File root = new File(srcPath);
		if (root.exists() && root.isDirectory()) {
			File info = new File(srcPath + File.separator + "info");
			if (info.exists()) {
				cached = true;
			}
		}
		
		if (cached && reserve) {
			reserveFolder(srcPath);
		}
		
		return cached;
	}
	
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	public static final int STATUS_WRITE_ERROR = 3;
	
	/**
	 * One of the STATUS_ values. The read helpers set it on failure, and the reading loops stop
	 * once hasError sees it.
	 */
	public int status;

	public InputStream input;
	public int screenWidth;
	public int screenHeight;
	public boolean hasGlobalColorTable;
	public int globalColorTableSize;
	public int backgroundIndex;
	public int backgroundColor;
	
	public int frameCount;

	public String cacheDir = "";

	/**
	 * Holds one data sub-block. A sub-block length is a single byte, so at most 255 bytes are ever
	 * stored here.
	 */
	public byte[] blockBuffer = new byte[256];
	public int blockSize = 0;
	public int frameX, frameY, frameWidth, frameHeight;
	public int lastFrameX, lastFrameY, lastFrameWidth, lastFrameHeight;
	public boolean interlaced;
	public int[] globalColorTable;
	public int[] localColorTable;
	public int[] activeColorTable;
	public boolean hasLocalColorTable;
	public int localColorTableSize;
	/**
	 * Disposal method of the current frame, taken from its graphic control extension.
	 * lastDisposalMethod keeps the previous frame's value, which renderFrame uses to build the
	 * canvas.
	 */
	public int disposalMethod = 0;
	public int lastDisposalMethod = 0;
	public boolean hasTransparency = false;
	public int delay = 0;
	public int transparentIndex;
	
	/**
	 * Background colour in effect for the previous frame. It is used when disposal method 2 clears
	 * that frame's rectangle.
	 */
	public int lastBackgroundColor;
	
	/**
	 * Accumulates one "framePath delay" line per saved frame; writeInfo stores it once all blocks
	 * are read.
	 */
	public String infoText = "";

	/* LZW decoder working arrays. */
	public short[] prefix;
	/**
	 * Together with prefix, code n stands for the string of code prefix[n] followed by byte
	 * suffix[n]. pixelStack collects a string's bytes in reverse, and pix receives the frame's
	 * colour indices row by row.
	 */
	public byte[] suffix;
	public byte[] pixelStack;
	public byte[] pix;
	
	/** 维护最近2帧的bitmap, 用于计算当前帧对应的bitmap */
	public ArrayList<Bitmap> recentFrameBitmaps;
	
	public interface FrameListener {
		public void onFrameDecoded(Bitmap bitmap, int frameIndex);
	}
	
	/**
	 * Called after each saved frame. The bitmap it receives is still held in recentFrameBitmaps
	 * and is recycled once two newer frames exist or release runs.
	 */
	public FrameListener listener = null;

	public GifDecoder() {
		recentFrameBitmaps = new ArrayList<Bitmap>(2);
	}
	
	/**
	 * Drops the LZW arrays and recycles the held frame bitmaps; the caller runs it after decode
	 * has returned.
	 */
	public void release() {
		prefix = null;
		suffix = null;
		pixelStack = null;
		pix = null;

		for (Bitmap bitmap : recentFrameBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		recentFrameBitmaps.clear();
		recentFrameBitmaps = null;
	}

	/**
	 * Clears per-stream state at the start of decode. pix and the LZW tables are kept, because
	 * decodeLzw reallocates them only when they are missing or too small.
	 */
	public void reset() {
		status = STATUS_OK;
		frameCount = 0;
		globalColorTable = null;
		localColorTable = null;
		recentFrameBitmaps.clear();
		infoText = "";
	}
	
	/** Whether an error occurred while decoding. */
	public boolean hasError() {
		return status != STATUS_OK;
	}
	
	/**
	 * Reads GIF image from stream
	 * 
	 * @param stream
	 *            containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	public int decode(InputStream stream, String cacheDir, FrameListener listener) {
		
		this.listener = listener;
		
		reset();
		
		// Runs before any frame is written, because readFrame builds file paths by plain
		// concatenation onto cacheDir.
		setCachePath(cacheDir);
		
		if (stream != null) {
			input = stream;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				} else {
					// info is written only after every frame was saved without error, so its
					// presence marks a complete decode for isCached.
					boolean res = writeInfo();
					if (!res) {
						status = STATUS_WRITE_ERROR;
					}
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}

		try {
			stream.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		/** 如果解码失败, 删掉指定的缓存目录 */
		if (status != STATUS_OK) {
			// On any failure the whole folder, including frames already saved, is removed, so a
			// partial result is never found later.
			HashUtils.deleteRecursively(new File(cacheDir));
		}

		return status;
	}

	/**
	 * Returns InputStream.read's value: 0 to 255, or -1 at end of stream. An exception sets a
	 * format error and yields 0.
	 */
	public final int readByte() {
		int rst = 0;
		try {
			rst = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return rst;
	}

	/**
	 * Reads GIF file content blocks
	 */
	public final void readContents() {
		// read GIF file content blocks
		boolean done = false;
		// Dispatches on each block introducer until the trailer byte or an error. A -1 from end of
		// stream, or any unknown byte, lands in the default branch and stops the loop.
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {

				case 0x2C: // image separator
					readFrame();
					break;

				case 0x21: // extension
					code = readByte();
					switch (code) {
						case 0xf9: // graphics control extension
							readGraphicControlExt();
							break;

						case 0xff: // application extension
							// The first sub-block of an application extension holds an 11-byte
							// identifier. Only "NETSCAPE2.0" goes to readNetscapeExt, which
							// consumes the remaining sub-blocks.
							readBlock();
							String app = "";
							for (int i = 0; i < 11; i++) {
								app += (char) blockBuffer[i];
							}
							if (app.equals("NETSCAPE2.0")) {
								readNetscapeExt();
							} else {
								// don't care
								skipBlocks();
							}
							break;

						default: // uninteresting extension
							skipBlocks();
					}
					break;

				case 0x3b: // terminator
					done = true;
					break;

				case 0x00: // bad byte, but keep going and see what happens
					break;

				default:
					status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	public final void readGraphicControlExt() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Bits 2-4 of the packed byte: packed 0x09 gives 0x08 >> 2 = 2. An unspecified method 0
		// becomes 1, so renderFrame starts such a frame from the previous bitmap.
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1;
		}
		hasTransparency = (packed & 1) != 0;
		// The stored value is in hundredths of a second, so 5 becomes 50 ms.
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */
	public final void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// Only the "GIF" signature is checked; the version characters are read and ignored.
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		
		readLogicalScreen();
		
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null) {
				// backgroundIndex comes from one byte (0-255), and a non-null table from
				// readColorTable always has 256 entries.
				backgroundColor = globalColorTable[backgroundIndex];
			}
		}
	}

	/**
	 * Reads next frame image
	 */
	public final void readFrame() {
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		// A read past the end of the stream returns -1 and makes readShort negative, which these
		// checks turn into a format error. The product check keeps frameWidth * frameHeight within
		// int range for the pix allocation.
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table flag
		interlaced = (packed & 0x40) != 0; // 2 - interlace flag
		
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = 2 << (packed & 7); // 6-8 - local color table size
		
		if (hasLocalColorTable) {
			activeColorTable = localColorTable = readColorTable(localColorTableSize);
		} else {
			activeColorTable = globalColorTable;
			// With only the global table, a background index equal to the current transparent
			// index makes the background 0.
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		
		int save = 0;
		// The transparent entry is zeroed for this frame only, so renderFrame skips those pixels.
		// save holds the real colour, which is written back after the listener has run.
		if (hasTransparency && activeColorTable != null) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0; // set transparent color if
													// specified
		}
		
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}

		if (hasError()) {
			return;
		}

		decodeLzw();
		skipBlocks();

		if (hasError()) {
			return;
		}

		// Raised before saving, so the first frame is written as frame_1.jpg.
		frameCount++;
		
		// Runs before the new bitmap joins recentFrameBitmaps, so the list holds only earlier
		// frames at this point.
		Bitmap frame = renderFrame();
		if (frame == null) {
			status = STATUS_OPEN_ERROR;
			return;
		}
		
		////////////////////////////////////////////////////////////
		// 保存当前帧到缓存目录, 并调用回调函数
		////////////////////////////////////////////////////////////
		String filepath = cacheDir + "frame_" + frameCount + ".jpg";
		boolean success = ImageUtils.saveJpeg(frame, filepath, 60);
		if (!success) {
			status = STATUS_WRITE_ERROR;
			return;
		}
		
		infoText += filepath + " " + delay + "\n";
		
		// remove the 1st bitmap at most
		while (recentFrameBitmaps.size() >= 2) {
			Bitmap bitmap = recentFrameBitmaps.get(0);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			recentFrameBitmaps.remove(0);
		}
		recentFrameBitmaps.add(frame);
		
		if (listener != null) {
			listener.onFrameDecoded(frame, frameCount);
		}
		
		if (hasTransparency) {
			activeColorTable[transparentIndex] = save;
		}
		
		// Moves this frame's geometry, disposal and background into the last* fields and clears
		// the control-extension values. A following frame without its own extension therefore gets
		// disposal 0 and delay 0.
		resetFrameState();
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	public final void readLogicalScreen() {
		// logical screen size
		screenWidth = readShort();
		screenHeight = readShort();
		if (screenWidth < 0 || screenHeight < 0
				|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// packed fields
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
													// flag
		globalColorTableSize = 2 << (packed & 7); // 2-4 : global color table
													// size
		backgroundIndex = readByte(); // background color index
		readByte(); // pixel aspect ratio
	}

	/**
	 * Little-endian: the bytes 0x40 then 0x01 give 0x0140 = 320.
	 */
	public final int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	public final void skipBlocks() {
		// Reads sub-blocks until the zero-length terminator has been consumed, or until an error
		// occurs.
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next variable length block.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	public final int readBlock() {
		// A count of 0 marks the terminator. The read is repeated because InputStream.read may
		// return fewer bytes than asked.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(blockBuffer, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	public final int[] readColorTable(int ncolors) {
		// Each colour is packed as opaque ARGB, so r=255, g=0, b=0 gives 0xFFFF0000, and entries
		// beyond ncolors stay 0. If read returns fewer than 3 * ncolors bytes, the result is null
		// and status becomes a format error.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			n = input.read(c);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = c[j++] & 0xff;
				int g = c[j++] & 0xff;
				int b = c[j++] & 0xff;
				tab[i++] = (0xff000000) | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	public final void decodeLzw() {
		int nullCode = -1;
		// pix grows to fit the largest frame seen so far and is reused across frames.
		int npix = frameWidth * frameHeight;
		int available, clearCode, codeMask, codeSize, endOfInformationCode, inCode, oldCode, bits, code, count, i, datum, bitsPerPixel, top, firstPixel, bi;

		// Allocate the working arrays if needed.
		if (pix == null || pix.length < npix) {
			pix = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[4096];
		}
		if (suffix == null) {
			suffix = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// Initialize GIF data stream decoder.
		bitsPerPixel = readByte();
		// LZW codes are limited to 12 bits, so a minimum code size of 12 or more could not fit the
		// 4096-entry tables.
		if (bitsPerPixel >= 12) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// With bitsPerPixel 8: the clear code is 256, the end code 257 and the first free code
		// 258, and codes start 9 bits wide with mask 511.
		clearCode = 1 << bitsPerPixel;
		endOfInformationCode = clearCode + 1;
		available = clearCode + 2;
		oldCode = nullCode;
		codeSize = bitsPerPixel + 1;
		codeMask = (1 << codeSize) - 1;
		for (code = 0; code < clearCode; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = bits = count = bi = top = firstPixel = 0;
		for (i = 0; i < npix;) {
			if (top == 0) {
				// Codes are packed least significant bit first: each new byte is placed above the
				// bits already held in datum.
				if (bits < codeSize) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}

					datum += (blockBuffer[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				// Get the next code.
				code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// Interpret the code
				if ((code > available) || (code == endOfInformationCode)) {
					break;
				}
				if (code == clearCode) {
					// Reset decoder.
					codeSize = bitsPerPixel + 1;
					codeMask = (1 << codeSize) - 1;
					available = clearCode + 2;
					oldCode = nullCode;
					continue;
				}
				// The first code after a clear is a single pixel; it seeds oldCode and firstPixel.
				if (oldCode == nullCode) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					firstPixel = code;
					continue;
				}
				inCode = code;
				// This code is not in the table yet: its string is oldCode's string plus that
				// string's first byte. So that byte is pushed first, and oldCode is decoded in its
				// place.
				if (code == available) {
					pixelStack[top++] = (byte) firstPixel;
					code = oldCode;
				}
				// Walks the prefix chain and pushes bytes last to first. Codes at or below
				// clearCode are root codes holding one pixel.
				while (code > clearCode) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				firstPixel = suffix[code] & 0xff;
				// Add a new string to the string table,
				if (available >= 0x1000) {
					break;
				}
				pixelStack[top++] = (byte) firstPixel;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) firstPixel;
				available++;
				// The code width grows when the next free code needs one more bit: available 512
				// with mask 511 gives 10 bits and mask 1023.
				if (((available & codeMask) == 0) && (available < 0x1000)) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			{
				// Pop a pixel off the pixel stack.
				top--;
				pix[i++] = pixelStack[top];
			}

		}

		// Pixels left over when the data ends early become index 0.
		Arrays.fill(pix, i, npix, (byte) 0);
	}

	public final void readNetscapeExt() {
		do {
			readBlock();
			byte[] block = blockBuffer;
			byte label = block[0];
		} while ((blockSize > 0) && !hasError());
	}

	public final void resetFrameState() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		lastBackgroundColor = backgroundColor;
		
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Ensures a trailing "/" so that file names can be appended directly, then creates the folder
	 * with any missing parents.
	 */
	public final void setCachePath(String cachePath) {
		cacheDir = cachePath;
		if (!cacheDir.endsWith("/")) {
			cacheDir += "/";
		}
		File dir = new File(cacheDir);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	/**
	 * Creates new frame image from current data (and previous frames as
	 * specified by their disposition codes).
	 */
	public final Bitmap renderFrame() {
		// create new image to receive frame data
		int[] image = new int[screenWidth * screenHeight];

		Bitmap lastBitmap = null;
		// lastDisposalMethod 0 (the first frame, or one after a frame without a control extension)
		// starts from an all-zero canvas.
		if (lastDisposalMethod > 0) {
			switch (lastDisposalMethod) {
				// Disposal 3 takes the bitmap from two frames back; other methods start from the
				// most recent bitmap.
				case 3: // 拿到上二副
					if (recentFrameBitmaps.size() >= 2) {
						lastBitmap = recentFrameBitmaps.get(recentFrameBitmaps.size() - 2);
					}
					break;
				default: // 拿到上一副
					if (recentFrameBitmaps.size() > 0) {
						lastBitmap = recentFrameBitmaps.get(recentFrameBitmaps.size() - 1);
					}
			}
			
			if (lastBitmap != null) {
				lastBitmap.getPixels(image, 0, screenWidth, 0, 0, screenWidth, screenHeight);
				// Disposal 2 clears the last frame's rectangle, clipped to the screen. It uses the
				// previous background, or 0 when this frame has transparency.
				if (lastDisposalMethod == 2) {
					int c;
					if (!hasTransparency) {
						c = lastBackgroundColor;
					} else {
						c = 0;
					}
					int clearRight = Math.min(lastFrameX + lastFrameWidth, screenWidth);
					int clearBottom = Math.min(lastFrameY + lastFrameHeight, screenHeight);
					for (int y = lastFrameY; y < clearBottom; y++) {
						int start = y * screenWidth + lastFrameX;
						int end = y * screenWidth + clearRight;
						while (start < end) {
							image[start++] = c;
						}
					}
				}
			}
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1. For height 10 the order is 0, 8, 4, 2, 6, 1, 3,
			// 5, 7, 9.
			if (interlaced) {
				if (iline >= frameHeight) {
					switch (++pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			// Rows below the screen and columns past its right edge are clipped.
			if (line < screenHeight) {
				int k = line * screenWidth;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				if ((k + screenWidth) < dlim) {
					dlim = k + screenWidth; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pix[sx++]) & 0xff;
					int c = activeColorTable[index];
					// Zero entries, including the transparent index zeroed by readFrame, leave the
					// canvas pixel unchanged.
					if (c != 0) {
						image[dx] = c;
					}
					dx++;
				}
			}
		}
		// The bitmap is created as RGB_565, so it has no alpha channel.
		return ImageUtils.createBitmap(image, screenWidth, screenHeight, Bitmap.Config.RGB_565);
	}

	/**
	 * Writes infoText to "info" in the cache folder. Any exception returns false, which decode
	 * turns into STATUS_WRITE_ERROR.
	 */
	public final boolean writeInfo() {
		boolean success = true;
		try {
			FileOutputStream out = new FileOutputStream(new File(cacheDir + "info"));
			out.write(infoText.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			success = false;
		}
		return success;
	}
}
