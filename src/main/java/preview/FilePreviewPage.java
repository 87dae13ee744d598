/*
 * Base for one file preview. createView lazily builds a shared container holding a progress view
 * and a subclass-made content view tagged with the previewContent id, which PreviewManager later
 * looks up. Subclasses fill content, then call displayContent to show it in a DocFileView on the
 * UI thread and hide the progress view. The showProgress and hideProgress methods need createView
 * to have set progressView first.
 */
package preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.ids2.ImageResIds;
import app.res.ids2.LayoutResIds;
import app.res.ids2.StringResIds;

import com.melsavio.filepreview.docFileViewer.DocFileView;

public abstract class FilePreviewPage {
    public Context context;
    public final String filePath;
    public ViewGroup container;
    public Playable contentView;
    public View progressView;
    public String content;

    public FilePreviewPage(Context context, String filePath) {
        // Holds the application context; displayContent uses its own parameter instead, since it
        // needs an Activity.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
    }

    @SuppressLint("InflateParams")
    public View createView(Context context) {
        // Inflated once; later calls reuse the same container and progress view.
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(context).inflate(LayoutResIds.previewPage, null);
            progressView = container.findViewById(ImageResIds.progress);
        }
        if (contentView == null) {
            // Built once by the subclass; a null result is retried on the next createView call.
            contentView = createContentView(context);
        }
        // Returns null when the subclass gives no content view or a Playable that is not a View.
        if (contentView == null || (!(contentView instanceof View))) {
            return null;
        }

        View contentViewView = (View) contentView;
        contentViewView.setId(ImageResIds.previewContent);
        // Adds only when not already in the container, so repeated createView calls do not add it
        // twice; index 0 puts it before the progress view in drawing order.
        if (contentViewView.getParent() != container) {
            container.addView(contentViewView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Runs on every createView call, not only the first.
        onViewAttached(context);
        return container;
    }

    public void showProgress() {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }

    public abstract Playable createContentView(final Context context);

    public void onViewAttached(Context context) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void displayContent(final Context context, final DocFileView docFileView) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (content == null) {
                    docFileView.setText(context.getString(StringResIds.noContent));
                } else {
                    // Long text is cut to its first 10240 characters.
                    if (content.length() > 10240) {
                        // The cut text is written back to content, so for a 15000-character text a
                        // later call sees exactly 10240 characters and takes the else branch.
                        docFileView.setIsSizeTooLong(true);
                        content = content.substring(0, 10240);
                        docFileView.setText(content);
                    } else {
                        docFileView.setText(content);
                    }
                }
                // Runs in every branch, including the no-content case.
                hideProgress();
            }
        });
    }
}
