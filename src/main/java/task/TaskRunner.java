/*
 * Runs a TaskBody on an AsyncTask: onStart on the UI thread first, compute on a background thread,
 * then onResult and release on the UI thread. Subclasses must override onStart and onResult, since
 * both defaults throw a NullPointerException.
 */
package task;

import android.os.AsyncTask;

/**
 * Background task runner.
 * <p>
 * {@link #onStart()} and {@link #onResult(Object)} are meant to be overridden.
 */
public class TaskRunner<Params, Result> {

    public final AsyncTask<Params, Void, Result> task;
    public final TaskBody<Params, Result> body;

    public TaskRunner(final TaskBody<Params, Result> body) {
        if (body == null) {
            throw new IllegalArgumentException();
        }
        this.body = body;
        this.task = new AsyncTask<Params, Void, Result>() {
            @Override
            public void onPreExecute() {
                TaskRunner.this.onStart();
            }
            @Override
            public Result doInBackground(Params... params) {
                return body.compute(params);
            }
            @Override
            public void onPostExecute(Result result) {
                TaskRunner.this.onResult(result);
                // Release follows onResult, so the result handler can still use the body.
                body.release();
            }
        };
    }

    public void onStart() {
        throw null;
    }

    public void onResult(Result result) {
        throw null;
    }

    /**
     * Each runner wraps one AsyncTask, which can be executed only once.
     */
    public void execute(Params... params) {
        task.execute(params);
    }
}
