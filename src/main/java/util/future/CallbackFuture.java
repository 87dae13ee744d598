package util.future;

/**
 * A future implementation on top of callbacks.
 *
 * @param <F> callback's result type
 */
public abstract class CallbackFuture<T, F> extends SettableFuture<T> implements ResultListener<F> {

    /**
     * Ignored after a cancel. An exception passed in, or one thrown by onSuccess, goes to
     * onFailure.
     */
    @Override
    public void onResult(Exception exception, F result) {
        if (isCancelled()) {
            return;
        }
        if (exception != null) {
            onFailure(exception);

            return;
        }
        try {
            // onSuccess must complete this future itself, for example with set, because nothing
            // else stores a value.
            onSuccess(result);
        } catch (Exception e) {
            onFailure(e);
        }
    }

    /**
     * The callback returned with an exception or the call to {@link #onSuccess(Object)} was
     * unsuccessful.
     * <p/>
     * The base-implementation reports the exception to a potential call to {@link #get()}
     *
     * @param exception the exception to be added to the report
     */
    public void onFailure(Exception exception) {
        setException(exception);
    }

    /**
     * The callback returned in a success state.
     *
     * @param result result of the callback
     * @throws Exception exception to be reported back as a failure-result.
     */
    public abstract void onSuccess(F result) throws Exception;

}
