package app.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.media.ImageUtils;
import preview.Playable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays a GIF that has already been split into frame images in a directory. That directory holds
 * an "info" file listing the frames.
 */
@SuppressLint("UseSparseArrays")
public class GifDisplayView extends View implements Playable {
    public String directory; // directory have some frames of gif
    public AsyncTask<Void, Void, Bitmap> loadTask = null;
    public ArrayList<FrameInfo> frames = new ArrayList<FrameInfo>();
    public int frameWidth = 0;  //图片width
    public int frameHeight = 0; //图片height
    public boolean sizeKnown = false;/*是否确定大小*/
    public Bitmap currentBitmap = null;
    public int currentIndex = -1;
    public long lastFrameTime = -1;
    public HashMap<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap();/*帧位图的软引用缓存*/
    public boolean autoStart = false;
    /**
     * Playback cycles 1 → 3 → 2 through setSrc/start/stop; onDetachedFromWindow puts it back to 1.
     */
    public int state = 1;/*1 空闲, 2 停止, 3 播放*/
    public Paint paint = new Paint();
    public Rect drawRect = new Rect();

    public GifDisplayView(Context context) {
        super(context);
    }

    public boolean isIdle() {
        return state == 1;
    }

    /* 是否自启 */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /* 读取目录中info文件的帧路径和时长 */
    public final boolean loadFrameInfo(String directoryPath) {
        File infoFile = new File(directoryPath + File.separator + "info");
        if (infoFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(infoFile));
                String line = br.readLine();
                while (!TextUtils.isEmpty(line)) {
                    String[] splits = line.split(" ");
                    if (splits != null && splits.length == 2) {
                        frames.add(new FrameInfo(splits[0], Long.valueOf(splits[1])));
                    }
                    line = br.readLine();
                }
                br.close();
                return true;
            } catch (Exception e) {
                Log.e("GifDisplayView", "", e);
            }
        }
        return false;
    }

    /* 画出frame */
    public final void showFrame(Bitmap frame, int index) {
        currentIndex = index;
        lastFrameTime = System.currentTimeMillis();
        if (frame != null) {
            currentBitmap = frame;
            if (!sizeKnown) {
                frameWidth = currentBitmap.getWidth();
                frameHeight = currentBitmap.getHeight();
                sizeKnown = true;
                requestLayout();
            }
            invalidate();
        }
        // A pending delayed frame is dropped before the next load is chained. Loads are chained
        // only while playing, so state 2 shows just one frame.
        handler.removeMessages(1);
        if (state == 3) {
            loadNextFrame();
        }
    }

    /*按比例测量长度*/
    public final int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);//获取mode
        switch (mode) {
            case MeasureSpec.EXACTLY:// 具体的值和match_parent
                return MeasureSpec.getSize(measureSpec);
            case MeasureSpec.AT_MOST:// wrap_content
                int size = MeasureSpec.getSize(measureSpec);
                return size < frameWidth ? size : frameWidth;
        }
        return frameWidth;
    }

    /*按比例测量高度*/
    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return MeasureSpec.getSize(measureSpec);
            case MeasureSpec.AT_MOST:
                int size = MeasureSpec.getSize(measureSpec);
                return size < frameHeight ? size : frameHeight;
        }
        return frameHeight;
    }

    public void stop() {
        if (state != 2) {
            state = 2;
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            handler.removeMessages(1);
        }
    }

    /*加载下帧图像*/
    public final void loadNextFrame() {
        loadTask = new AsyncTask<Void, Void, Bitmap>() {
            public int frameIndex;

            @Override
            public Bitmap doInBackground(Void... params) {
                if (isCancelled()) {
                    return null;
                }
                frameIndex = 0;
                // Wraps to frame 0 after the last frame, and also on the first load when
                // currentIndex is -1. With 5 frames and currentIndex 4, the next frame is 0.
                if (currentIndex >= 0 && currentIndex < frames.size() - 1) {
                    frameIndex = currentIndex + 1;
                }
                SoftReference<Bitmap> bitmapRef = bitmapCache.get(frameIndex);
                if (bitmapRef != null) {
                    if (bitmapRef.get() != null) {
                        return bitmapRef.get();
                    }
                }
                try {
                    Bitmap bitmap = ImageUtils.decodeFile(frames.get(frameIndex).path);
                    if (bitmap != null) {
                        bitmapCache.put(frameIndex, new SoftReference<Bitmap>(bitmap));
                    }
                    return bitmap;
                } catch (Exception e) {
                    Log.e("GifDisplayView", "", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                long elapsedTime = System.currentTimeMillis() - lastFrameTime;
                long duration = 0;
                if (currentIndex >= 0) {
                    duration = frames.get(currentIndex).duration;
                }
                // The current frame is held for its full duration. With a duration of 100 ms and
                // 30 ms elapsed, the next frame is posted 70 ms later. The first frame is shown
                // immediately.
                if (currentIndex >= 0 && elapsedTime < duration) {
                    Message msg = Message.obtain(handler, 1, frameIndex, 0, result);
                    handler.sendMessageDelayed(msg, duration - elapsedTime);
                } else {
                    showFrame(result, frameIndex);
                }
                loadTask = null;
            }

            @Override
            public void onCancelled() {
                loadTask = null;
            }
        };
        loadTask.execute();
    }

    /*图像界面的加载和播放*/
    public void start() {
        if (state != 3) {
            state = 3;
            loadNextFrame();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        resetPlayback();
        // Balances reserveFolder() in setSrc(), after all playback state has been reset.
        GifDecoder.releaseFolder(getContext(), directory);
        super.onDetachedFromWindow();
    }

    /** Stops playback and loading and drops the frames, back to the idle state 1. */
    private void resetPlayback() {
        stop();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
        currentBitmap = null;
        currentIndex = -1;
        frames.clear();
        bitmapCache.clear();
        state = 1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (state == 1 || currentBitmap == null) {
            // nothing to draw
            canvas.drawColor(getResources().getColor(android.R.color.transparent));
        } else {
            int width = getWidth();
            int height = getHeight();
            float scale = 1f;
            Bitmap bitmap = currentBitmap;
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            // Scales only down, never up, and centers the image. A 400x200 bitmap in a 200x200
            // view gets scale 0.5 and is drawn at (0,50)-(200,150).
            if (bitmapWidth > width || bitmapHeight > height) {
                scale = Math.min(width / bitmapWidth, height / bitmapHeight);
            }
            float scaledBitmapWidth = (bitmapWidth * scale);
            float scaledBitmapHeight = (bitmapHeight * scale);
            drawRect.set((int) ((width - scaledBitmapWidth) / 2f), (int) ((height - scaledBitmapHeight) / 2f),
                    (int) ((width + scaledBitmapWidth) / 2f), (int) ((height + scaledBitmapHeight) / 2f));
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        }
    }

    /*主测量方式*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a frame has been decoded, the frame size is 0 and the default measuring applies.
        if (frameWidth > 0 && frameHeight > 0) {
            int measuredWidth = measureWidth(widthMeasureSpec);
            int measuredHeight = measureHeight(heightMeasureSpec);
            Log.d("GifDisplayView", "onMeasure, measuredWidth: " + measuredWidth + ", measuredHeight" + measuredHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);/*计算模式求出view的高和宽*/
        }
    }

    /*设置Gif路径*/
    public void setSrc(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String oldDirectory = null;
            if (state != 1) {
                resetPlayback();
                oldDirectory = directory;
            }
            boolean loadResult = loadFrameInfo(path);
            if (!loadResult) {
                return;
            }
            GifDecoder.reserveFolder(path);
            if (oldDirectory != null && !oldDirectory.equals(path)) {
                GifDecoder.releaseFolder(getContext(), oldDirectory);
            }
            directory = path;
            sizeKnown = false;
            if (autoStart) {
                start();
            } else {
                state = 2;
                loadNextFrame();
            }
        }
    }

    /**
     * Message 1 carries a delayed frame: arg1 holds the index and obj holds the bitmap, which may
     * be null.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                int index = msg.arg1;
                showFrame(bitmap, index);
            }
        }
    };

    public class FrameInfo {
        public FrameInfo(String path, Long duration) {
            this.path = path;
            this.duration = duration;
            // A non-positive duration falls back to 100 ms, so a frame never advances with no
            // delay.
            if (this.duration <= 0) {
                this.duration = 100;
            }
        }

        public String path; /* 路径 */
        public long duration; /*帧持续时间*/
    }
}
