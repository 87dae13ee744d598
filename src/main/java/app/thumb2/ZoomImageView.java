/*
 * Displays a bitmap that can be pinched, dragged, flung and double-tapped, keeping the image
 * transform in the ImageView matrix. Each touch event goes first to a GestureDetector, whose
 * double-tap, fling and scroll callbacks start animations, a scroller fling or a drag. The event
 * then goes through a switch on touchMode that records starting matrices, points and pinch
 * distance. Drags and pinches rebuild touchMatrix from startMatrix plus the gesture offset, and it
 * is applied after each event. On release the image animates back to the fitted scale or slides
 * into bounds, where fitImage and computeFitScale supply minScale and the centring offsets that
 * define the fitted state.
 */
package app.thumb2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Scroller;
import preview.OverScrollHandler;
import preview.Playable;

public class ZoomImageView
        extends ImageView
        implements Playable {
    /**
     * Shared by the fit, snap and double-tap animations; ensureAnimation creates it, so it stays
     * null until the first animation.
     */
    public ZoomAnimation zoomAnimation = null;
    /**
     * Matrix built during a drag or pinch; onTouchEvent copies it into the view after each event
     * while touchMode is not TOUCH_NONE.
     */
    public Matrix touchMatrix = new Matrix();
    public int touchMode = TOUCH_NONE;
    /**
     * Snapshot taken at touch down or pinch start, so drag and pinch offsets are absolute rather
     * than accumulated; during a fling it holds the matrix at fling start.
     */
    public Matrix startMatrix = new Matrix();
    /**
     * Pointer distance at the second pointer down, the divisor for the pinch scale; a pinch only
     * starts when it exceeds 10 pixels.
     */
    public float startDistance = 1f;
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Scale at which the whole bitmap fits the padded view; a release below it animates back to
     * fit, flings need a scale above it, and double tap zooms in only at exactly this scale.
     */
    public float minScale = 0.0f;
    /**
     * Whole-pixel translation that centres the image at minScale.
     */
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public boolean noBitmap = false;
    /**
     * True when the image at the current scale fits the view on both axes; recomputed by
     * setImageMatrix and checked at touch down to decide whether a drag may start.
     */
    public boolean fitsWithin = true;
    /**
     * Padded view size recorded by fitImage, against which setImageMatrix measures the scaled
     * image.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Bitmap size, zero with no bitmap or after setImageResource, which keeps onSizeChanged from
     * refitting.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    public GestureDetector gestureDetector;
    public boolean moved;
    public OverScrollHandler overScrollHandler = null;
    /**
     * Set once a touch on a fitting image reports a nonzero offset to the handler; cleared on
     * touch down.
     */
    public boolean overScrolled = false;
    /**
     * Set when fling2 starts the scroller; it suppresses the release snap and the touchMatrix copy
     * so flingRunnable alone moves the image.
     */
    public boolean flung = false;
    /**
     * Set by doubleTapZoom so the rest of that touch does not overwrite the running zoom
     * animation.
     */
    public boolean doubleTapped = false;
    public ZoomScroller scroller = null;

    public ZoomImageView(Context context) {
        super(context);

        // Listener callbacks run before onTouchEvent's own switch for the same event, so onFling
        // on release still sees touchMode as TOUCH_DRAG.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTapZoom(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling2(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The pinch is handled by the switch in onTouchEvent, so scroll events are
                // declined while zooming.
                if (touchMode == TOUCH_ZOOM) {
                    return false;
                }

                if (touchMode == TOUCH_DRAG) {
                    // The given distances are ignored; drag measures the total offset from
                    // startPoint.
                    drag(e2);
                } else {
                    // An image that fits cannot be dragged, so the finger's total offset from
                    // touch down is reported as overscroll instead.
                    notifyOverScroll((int) (e2.getX() - startPoint.x), (int) (e2.getY() - startPoint.y));
                }
                return true;
            }
        });
    }

    public void setOnOverScrollHandler(OverScrollHandler overScrollHandler) {
        this.overScrollHandler = overScrollHandler;
    }

    public boolean isOverflowing() {
        return !fitsWithin;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // Zero sizes stop onSizeChanged from refitting, and CENTER_INSIDE lets ImageView place the
        // resource itself.
        imageWidth = 0;
        imageHeight = 0;

        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The MATRIX scale type is what lets the matrices set by fitImage and the gestures take
        // effect.
        setScaleType(ScaleType.MATRIX);

        if (bm != null) {
            noBitmap = false;

            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();

            // Before layout fitImage returns early; the stored size lets onSizeChanged fit the
            // image once the view has a size.
            fitImage(imageWidth, imageHeight);
        } else {
            noBitmap = true;

            imageWidth = 0;
            imageHeight = 0;
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if (newWidth <= 0 || newHeight <= 0) return;

        if (newWidth != oldWidth || newHeight != oldHeight) {
            if (imageWidth > 0 && imageHeight > 0) {
                fitImage(imageWidth, imageHeight);
            }
        }
    }

    /**
     * Sets the matrix to the centred fit scale for the given bitmap size inside the padded view,
     * doing nothing while the view has no usable area. viewWidth and viewHeight are stored before
     * setImageMatrix runs, so fitsWithin is computed against the new size.
     */
    public final void fitImage(int bitmapWidth, int bitmapHeight) {
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();

        if (availW <= 0 || availH <= 0) return;

        viewWidth = availW;
        viewHeight = availH;

        computeFitScale(availW, availH, bitmapWidth, bitmapHeight);

        Matrix m = new Matrix();
        m.setScale(minScale, minScale);
        m.postTranslate(offsetX, offsetY);
        setImageMatrix(m);
    }

    public final void animateToFit() {
        ensureAnimation();

        float[] val = getCurrentMatrixValues();

        float curX = val[2];
        float curY = val[5];
        float curScale = val[0];

        // Arguments are current x and y, target x and y, then current scale and target scale; mode
        // 2 blends them so that progress 0 gives the current values and progress 1 the targets.
        zoomAnimation.setTarget(curX, curY, offsetX, offsetY, curScale, minScale, 0, 0);
        startAnimation(zoomAnimation);
    }

    /**
     * Animates only the translation, at unchanged scale, to the clamped position, and starts
     * nothing when the image is already in bounds.
     */
    public final void snapToBounds(float[] val) {
        PointF point = new PointF();
        clampTranslation(val, point);

        if (point.x != val[2] || point.y != val[5]) {
            float curX = val[2];
            float curY = val[5];
            float curScale = val[0];

            ensureAnimation();
            zoomAnimation.setTarget(curX, curY, point.x, point.y, curScale, curScale, 0, 0);
            startAnimation(zoomAnimation);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);

        float[] val = new float[9];
        matrix.getValues(val);

        float curScale = val[0];

        // Sizes are truncated, so a 1000-pixel image at scale 0.9995 gives 999 and still fits a
        // 999-pixel view.
        fitsWithin = (int) (imageWidth * curScale) <= viewWidth &&
                     (int) (imageHeight * curScale) <= viewHeight;
    }

    private float[] getCurrentMatrixValues() {
        float[] val = new float[9];
        getImageMatrix().getValues(val);
        return val;
    }

    /**
     * Writes to dest the translation that keeps the scaled image in the padded view: on an axis
     * where the image is smaller it is centred, and where it is larger it is moved so neither edge
     * leaves a gap. With no usable view area dest is left as passed.
     */
    public final void clampTranslation(float[] currentVal, PointF dest) {
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();

        if (availW <= 0 || availH <= 0) return;

        float x = currentVal[2];
        float y = currentVal[5];

        float currentScale = currentVal[0];

        // Scaled image size, rounded to whole pixels.
        int scaledW = (int) (imageWidth * currentScale + 0.5f);
        int scaledH = (int) (imageHeight * currentScale + 0.5f);

        if (scaledW < availW) {
            // Centring example: scaledW 600 in availW 1000 gives x = 200.
            x = (int) ((availW - scaledW) * 0.5f + 0.5f);
        } else {
            if (currentVal[2] > 0) {
                // Gap on the left: with availW 1000, scaledW 1500 and x 100, x drops by min(100,
                // 600) to 0.
                x += -Math.min(currentVal[2], currentVal[2] + scaledW - availW);
            } else if (currentVal[2] + scaledW - availW < 0) {
                // Gap on the right: with x -700, x + 1500 - 1000 is -200, so x rises by 200 to
                // -500, aligning the right edge.
                x += Math.abs(Math.max(currentVal[2], currentVal[2] + scaledW - availW));
            }
        }

        if (scaledH < availH) {
            y = (int) ((availH - scaledH) * 0.5f + 0.5f);
        } else {
            if (currentVal[5] > 0) {
                y += -Math.min(currentVal[5], currentVal[5] + scaledH - availH);
            } else if (currentVal[5] + scaledH - availH < 0) {
                y += Math.abs(Math.max(currentVal[5], currentVal[5] + scaledH - availH));
            }
        }

        dest.x = x;
        dest.y = y;
    }

    /**
     * Takes the smaller axis ratio so the whole bitmap fits, then centres it; the parameters
     * shadow the viewWidth and viewHeight fields, which stay unchanged. Example: view 1000x800 and
     * bitmap 2000x1000 give scale 0.5, offsetX 0 and offsetY (800 - 500) * 0.5 + 0.5 = 150.5,
     * truncated to 150.
     */
    public void computeFitScale(float viewWidth, float viewHeight, float bitmapWidth, float bitmapHeight) {
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);

        offsetX = (int) ((viewWidth - bitmapWidth * scale) * 0.5f + 0.5f);
        offsetY = (int) ((viewHeight - bitmapHeight * scale) * 0.5f + 0.5f);
        minScale = scale;
    }

    /**
     * The first call builds the animation with a 400 ms decelerating curve; later calls cancel and
     * reset it so it can take a new target and restart.
     */
    public final void ensureAnimation() {
        if (zoomAnimation == null) {
            zoomAnimation = new ZoomAnimation();

            zoomAnimation.setInterpolator(new DecelerateInterpolator());
            zoomAnimation.setDuration(400L);
        } else {
            zoomAnimation.cancel();
            zoomAnimation.reset();
        }
    }

    /**
     * Sets touchMatrix to the touch-down matrix shifted by the whole-pixel offset from startPoint,
     * with no bounds applied; the release snap brings it back.
     */
    public final void drag(MotionEvent event) {
        moved = true;

        touchMatrix.set(startMatrix);

        int dragX = (int) (event.getX() - startPoint.x);
        int dragY = (int) (event.getY() - startPoint.y);
        touchMatrix.postTranslate(dragX, dragY);
    }

    /**
     * One fling step: reads the scroller position, pins each axis at its overflow limit once
     * passed in the direction of travel, and moves the image there. It reposts itself while the
     * scroller runs, stops early once both axes are pinned, then snaps into bounds.
     */
    public Runnable flingRunnable = new Runnable() {
        public void run() {
            ZoomScroller scroller = ZoomImageView.this.scroller;

            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            boolean xOverflow = false;
            boolean yOverflow = false;

            // ZoomScroller removed the limit on the side of travel, so the scroller runs past it
            // and the image is held at the limit here; a zero velocity never pins.
            if ((scroller.velocityX > 0 && x > scroller.overflowX) || (scroller.velocityX < 0 && x < scroller.overflowX)) {
                x = scroller.overflowX;
                xOverflow = true;
            }

            if ((scroller.velocityY > 0 && y > scroller.overflowY) || (scroller.velocityY < 0 && y < scroller.overflowY)) {
                y = scroller.overflowY;
                yOverflow = true;
            }

            float[] val = new float[9];
            ZoomImageView.this.startMatrix.getValues(val);

            Matrix m = new Matrix(ZoomImageView.this.startMatrix);
            // Translating by the difference from startMatrix's own offset makes the matrix offset
            // exactly x, y at the fling-start scale.
            m.postTranslate(x - val[2], y - val[5]);
            ZoomImageView.this.setImageMatrix(m);

            if (xOverflow && yOverflow) {
                scroller.forceFinished(true);
                more = false;
            }

            if (more) {
                post(this);
            } else {
                snapToBounds(getCurrentMatrixValues());
            }
        }
    };

    /**
     * Flings only while dragging an image zoomed past minScale; if both axes are out of bounds it
     * just snaps back. For each axis it sets the range the scroller may reach. An in-bounds axis
     * runs from its start toward the edge it moves to, or stays at the centred position when the
     * image is smaller than the view. An out-of-bounds axis moving further away has its velocity
     * reversed and cut to a third, so -900 becomes 300, with the range ending at the clamped
     * position.
     */
    public void fling2(float velocityX, float velocityY) {
        float[] val = getCurrentMatrixValues();
        if (touchMode == TOUCH_DRAG && val[0] > minScale) {
            int availW = getWidth() - getPaddingLeft() - getPaddingRight();
            int availH = getHeight() - getPaddingTop() - getPaddingBottom();
            if (availW <= 0 || availH <= 0) return;

            int startX = (int) (val[2]);
            int startY = (int) (val[5]);

            PointF point = new PointF();
            clampTranslation(val, point);
            if (point.x != val[2] && point.y != val[5]) {
                snapToBounds(val);

                return;
            }

            float currentScale = val[0];

            // Scaled image size, rounded to whole pixels.
            int scaledW = (int) (imageWidth * currentScale + 0.5f);
            int scaledH = (int) (imageHeight * currentScale + 0.5f);

            int maxflingX = 0;
            int minflingX = 0;
            if (point.x == val[2]) {
                if (scaledW > availW) {
                    if (velocityX > 0) {
                        maxflingX = 0;
                        minflingX = startX;
                    } else {
                        maxflingX = startX;
                        minflingX = availW - scaledW;
                    }
                } else {
                    maxflingX = (int) (point.x);
                    minflingX = maxflingX;
                }
            } else if (point.x > val[2]) {
                if (velocityX < 0) {
                    velocityX /= -3;
                    maxflingX = (int) (point.x);
                    minflingX = startX;
                } else {
                    minflingX = startX;
                    if (scaledW > availW) {
                        maxflingX = 0;
                    } else {
                        maxflingX = (int) (point.x);
                    }
                }
            } else {
                // Here the image lies too far right, so a rightward fling is turned back.
                if (velocityX > 0) {
                    velocityX /= -3;
                    maxflingX = startX;
                    minflingX = (int) (point.x);
                } else {
                    if (scaledW > availW) {
                        maxflingX = startX;
                        minflingX = availW - scaledW;
                    } else {
                        maxflingX = startX;
                        minflingX = (int) (point.x);
                    }
                }
            }

            int maxflingY = 0;
            int minflingY = 0;
            if (point.y == val[5]) {
                if (scaledH > availH) {
                    if (velocityY > 0) {
                        maxflingY = 0;
                        minflingY = startY;
                    } else {
                        maxflingY = startY;
                        minflingY = availH - scaledH;
                    }
                } else {
                    maxflingY = (int) (point.y);
                    minflingY = maxflingY;
                }
            } else if (point.y > val[5]) {
                if (velocityY < 0) {
                    velocityY /= -3;
                    maxflingY = (int) (point.y);
                    minflingY = startY;
                } else {
                    minflingY = startY;

                    if (scaledH > availH) {
                        maxflingY = 0;
                    } else {
                        maxflingY = (int) (point.y);
                    }
                }
            } else {
                if (velocityY > 0) {
                    velocityY /= -3;
                    maxflingY = startY;
                    minflingY = (int) (point.y);
                } else {
                    if (scaledH > availH) {
                        maxflingY = startY;
                        minflingY = availH - scaledH;
                    } else {
                        maxflingY = startY;
                        minflingY = (int) (point.y);
                    }
                }
            }

            // Any running fling is stopped first, and startMatrix becomes the origin that
            // flingRunnable translates from.
            if (velocityX != 0 || velocityY != 0) {
                flung = true;
                if (scroller != null) {
                    scroller.forceFinished(true);
                } else {
                    scroller = new ZoomScroller(getContext());
                }

                startMatrix.set(getImageMatrix());

                scroller.fling(startX, startY, (int) velocityX, (int) velocityY, minflingX, maxflingX, minflingY, maxflingY);

                post(flingRunnable);
            }
        }
    }

    /**
     * touchMode values: no gesture, a one-finger drag of an image larger than the view, and a
     * two-finger pinch.
     */
    private final static int TOUCH_NONE = 0;
    private final static int TOUCH_DRAG = 1;
    private final static int TOUCH_ZOOM = 2;

    public final void disallowParentIntercept(boolean value) {
        ViewParent p = getParent();
        if (p != null)
            ((ViewGroup) p).requestDisallowInterceptTouchEvent(value);
    }

    /**
     * Returns 0 with one pointer, which stays under the 10-pixel pinch threshold.
     */
    public final float pointerDistance(MotionEvent event) {
        if (event.getPointerCount() <= 1) return 0.0f;

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) (Math.sqrt(x * x + y * y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The reset happens on touch down, before the gesture detector runs, so every event of the
        // touch that completes a double tap sees this flag as true.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            doubleTapped = false;
        }

        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Both matrices start from the matrix currently shown, so a new gesture continues
                // from wherever a fling or animation left the image.
                touchMatrix.set(getImageMatrix());
                startMatrix.set(touchMatrix);

                startPoint.set(event.getX(), event.getY());
                moved = false;
                overScrolled = false;
                flung = false;

                // Stops any pending fling step so it does not move the image under the new touch.
                removeCallbacks(flingRunnable);
                if (scroller != null) {
                    scroller.forceFinished(true);
                }

                if (!fitsWithin) {
                    touchMode = TOUCH_DRAG;
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = pointerDistance(event);
                // startMatrix takes touchMatrix so the pinch continues from any drag offset, and
                // the midpoint stays fixed as the pivot for the whole pinch.
                if (startDistance > 10f) {
                    startMatrix.set(touchMatrix);

                    computeMidpoint(midPoint, event);

                    touchMode = TOUCH_ZOOM;

                    if (overScrolled) {
                        if (overScrollHandler != null) {
                            overScrollHandler.onOverScrollStart();
                        }
                    }

                    // Keeps the parent from taking the gesture while zooming.
                    disallowParentIntercept(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_ZOOM) {
                    zoomByPinch(event);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the pinch and leaves the rest of the touch neither dragged
                // nor zoomed.
                touchMode = TOUCH_NONE;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A double tap has already started its own animation, so the release leaves the
                // matrix alone.
                if (!doubleTapped) {
                    float[] val = getCurrentMatrixValues();

                    // Pinched below fit: animate back and let the parent intercept again;
                    // otherwise, unless a fling runs, slide into bounds.
                    if (val[0] < minScale) {
                        animateToFit();
                        disallowParentIntercept(false);
                    } else if (!flung) {
                        snapToBounds(val);
                    }
                }

                if (overScrolled) {
                    if (overScrollHandler != null) {
                        overScrollHandler.onOverScrollStart();
                    }
                }

                touchMode = TOUCH_NONE;
                break;

        }

        // Skipped when idle, after a double tap and during a fling, where animations or
        // flingRunnable set the matrix.
        if (touchMode != TOUCH_NONE && !doubleTapped && !flung) {
            setImageMatrix(touchMatrix);
        }
        return true;
    }

    /**
     * The first nonzero offset of a touch sets overScrolled and calls onOverScrollEnd once; from
     * then on every call passes the offset to onOverScroll.
     */
    public final void notifyOverScroll(int deltaX, int deltaY) {
        if (!overScrolled) {
            if (deltaX != 0 || deltaY != 0) {
                overScrolled = true;

                if (overScrollHandler != null) {
                    overScrollHandler.onOverScrollEnd();
                }
            }
        }

        if (overScrolled) {
            if (overScrollHandler != null) {
                overScrollHandler.onOverScroll(deltaX, deltaY);
            }
        }
    }

    /**
     * The scale is the ratio of current to starting pointer distance applied to startMatrix about
     * midPoint: 200 pixels at start and 300 now give 1.5 times the starting scale. Distances of 10
     * pixels or less are ignored.
     */
    public final void zoomByPinch(MotionEvent event) {
        float newDist = pointerDistance(event);
        if (newDist > 10.0f) {
            moved = true;
            touchMatrix.set(startMatrix);
            float scale = newDist / startDistance;
            touchMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        }
    }

    public final void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * Any scale other than exactly minScale animates back to fit; at fit it zooms about the tap
     * point to three times minScale but at least 1, so minScale 0.25 gives 1.0 and 0.5 gives 1.5.
     * doubleTapped is set first so the rest of the touch leaves the animation alone.
     */
    public void doubleTapZoom(MotionEvent event) {
        doubleTapped = true;

        ensureAnimation();

        float currentScale = getCurrentMatrixValues()[0];
        if (currentScale != minScale) {
            animateToFit();
            disallowParentIntercept(false);
        } else {
            float endScale = Math.max(3.0f * minScale, 1.0f);
            // startZoom takes minScale first; mode 1 scales the shown matrix by a factor growing
            // from 1 to 1.5 / 0.5 = 3 in that example.
            zoomAnimation.startZoom(minScale, endScale, (int) (event.getX()), (int) (event.getY()));

            startAnimation(zoomAnimation);

            disallowParentIntercept(true);
        }
    }

    /**
     * Animation that sets the image matrix directly from applyTransformation rather than through
     * the Transformation, in mode 2 after setTarget or mode 1 after startZoom.
     */
    public class ZoomAnimation extends Animation {

        public int mode = 0;

        public float endX = 0.0f;
        public float endY = 0.0f;
        public float startX = 0.0f;
        public float startY = 0.0f;
        public float endScale = 0.0f;
        public float startScale = 0.0f;
        public int pivotX = 0;
        public int pivotY = 0;

        public Matrix startMatrix = new Matrix();

        public ZoomAnimation() {
        }

        /**
         * Mode 2 blends from currentX, currentY and the first scale at progress 0 to x, y and the
         * second scale at progress 1; callers pass pivot 0, 0.
         */
        public void setTarget(float currentX, float currentY, float x, float y, float endScale, float startScale, int pivotX, int pivotY) {
            mode = 2;

            this.endX = x;
            this.endY = y;
            this.startX = currentX;
            this.startY = currentY;

            this.endScale = endScale;
            this.startScale = startScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        public void applyTransformation(float v, Transformation transformation) {
            Matrix m = new Matrix();

            if (mode == 2) {
                // Because of the 1 - v weights, progress 0 gives the endScale field and progress 1
                // the startScale field; translation likewise runs from startX to endX in whole
                // pixels.
                float currentScale = startScale + (endScale - startScale) * (1.0f - v);
                m.setScale(currentScale, currentScale, pivotX, pivotY);
                m.postTranslate((int) (endX + (startX - endX) * (1.0f - v)),
                                (int) (endY + (startY - endY) * (1.0f - v))
                );

            } else if (mode == 1) {
                m.set(startMatrix);

                // The factor grows from 1 to startScale / endScale, and clamping each frame keeps
                // the zoom about the tap point from exposing gaps at the edges.
                float currentScale = (1f + ((startScale / endScale) - 1) * v);
                m.postScale(currentScale, currentScale, pivotX, pivotY);

                float[] val = new float[9];
                m.getValues(val);

                PointF point = new PointF();
                clampTranslation(val, point);

                m.postTranslate(point.x - val[2], point.y - val[5]);
            }

            setImageMatrix(m);
        }

        public void startZoom(float endScale, float startScale, int pivotX, int pivotY) {
            mode = 1;
            // Each frame scales from this captured matrix rather than from the previous frame.
            this.startMatrix.set(ZoomImageView.this.getImageMatrix());
            this.endScale = endScale;
            this.startScale = startScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }
    }

    /**
     * Scroller that lets a fling run past its limit on the side it moves toward, recording that
     * limit in overflowX or overflowY for flingRunnable to stop at; the velocities are kept for
     * that check.
     */
    public static class ZoomScroller extends Scroller {

        public float velocityX = 0.0f;
        public float velocityY = 0.0f;
        public int overflowX = 0;
        public int overflowY = 0;

        public ZoomScroller(Context context) {
            super(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;

            if (this.velocityX > 0) {
                // Example: velocityX 300 with maxX 0 gives overflowX 0 and an unbounded maxX, so
                // the scroller's own clamp does not apply on that side.
                overflowX = maxX;
                maxX = Integer.MAX_VALUE;
            } else if (this.velocityX < 0) {
                overflowX = minX;
                minX = Integer.MIN_VALUE;
            }

            if (this.velocityY > 0) {
                overflowY = maxY;
                maxY = Integer.MAX_VALUE;
            } else if (this.velocityY < 0) {
                overflowY = minY;
                minY = Integer.MIN_VALUE;
            }

            super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

    }
}
