package task;

/**
 * A wrapper interface for a routine call to be executed in background not in ui thread.
 */
public interface TaskBody <Params, Result> {
    /**
     * compute runs on a background thread; release runs after the result is delivered.
     */
    Result compute(Params... params);
    void release();
}
