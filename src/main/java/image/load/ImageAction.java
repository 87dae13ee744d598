/*
 * Base class for one pending image load: it carries the target, its requested size, error
 * fallbacks, tags and the IconSettings request, and subclasses deliver the outcome through
 * complete or error. The target is held weakly through an ActionReference registered on the
 * loader's referenceQueue, so an abandoned target can be collected and the loader can learn which
 * action it belonged to. cancelled and skipMemory are the only mutable fields.
 */
package image.load;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class ImageAction<T> {

    /**
     * Weak reference that also remembers its action, so once the referent is collected and the
     * reference is enqueued, whoever polls the queue can reach that action.
     */
    public static class ActionReference<M> extends WeakReference<M>{
        public final ImageAction action;

        public ActionReference(ImageAction action, M r, ReferenceQueue<? super M> q) {
            super(r, q);
            this.action = action;
        }

    }

    public final ImageLoader loader;
    public final WeakReference<T> targetRef;
    public final String tag;
    public final int targetWidth,targetHeight;
    public final boolean noFade;
    public final Object tagObject;
    public final IconSettings request;
    public final int errorResId;
    public final Drawable errorDrawable;

    public boolean cancelled;
    public boolean skipMemory;

    public  ImageAction(ImageLoader loader,T target,IconSettings data,
                        int targetWidth,int targetHeight,int errorResId,Drawable errorDrawable
                        ,String tag,Object tagObject,boolean noFade){
        this.loader=loader;
        this.request=data;
        // loader is dereferenced only when a target is given; a null target leaves targetRef null,
        // and getTarget then returns null.
        this.targetRef = target == null ? null : new ActionReference<T>(
                this, target, loader.referenceQueue);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.tag = tag;
        // When no tag object is supplied, the action itself serves as the tag.
        this.tagObject = tagObject == null ? this : tagObject;
    }


    abstract public  void error();
    abstract public void complete(Bitmap result, ImageLoader.LoadSource from);

    public String getTag() {
        return tag;
    }

    public int getTargetWidth(){
        return targetWidth;
    }

    public int getTargetHeight(){
        return targetHeight;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public ImageLoader.Priority getPriority() {
        return request.priority;
    }

    public IconSettings getRequest() {
        return request;
    }

    public Object getTagObject() {
        return tagObject;
    }

    public T getTarget() {
        return targetRef == null ? null : targetRef.get();
    }

    public boolean isCancelled() {
        return cancelled;
    }


    public boolean isMemorySkipped() {
        return skipMemory;
    }

    public void cancel(){
        cancelled=true;
    }

}
