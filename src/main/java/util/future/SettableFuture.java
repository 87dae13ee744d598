/*
 * Holds a result that a producer sets once, either a value or an exception, and hands it to a
 * single listener and to threads blocked in get. Completion first goes through AbstractFuture's
 * done and cancelled flags. It then stores the outcome, releases the Waiter and detaches the
 * listener under the lock. The listener is called after the lock is released. Cancellation stores
 * a CancellationException in the same way.
 */
package util.future;

import sync.Waiter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future who's result is manually set by anyone using the corresponding methods.
 */
public class SettableFuture<T> extends AbstractFuture implements Promise<T> {
    /**
     * Only one listener is kept; addListener replaces any earlier one.
     */
    public ResultListener<T> listener;
    public Exception exception;
    public T value;
    public boolean interruptIfRunning;
    public Waiter waiter;

    @Override
    public SettableFuture<T> addListener(ResultListener<T> listener) {
        ResultListener<T> notify = null;
        synchronized (this) {
            this.listener = listener;
            if (isDone() || isCancelled()) {
                // The future has already finished, so the listener is detached and called at once
                // instead of waiting for a result.
                notify = detachListener();
            }
        }
        notifyListener(notify);
        return this;
    }

    @Override
    public final ResultListener listen(ResultListener listener) {
        // The listener receives this future through attach before it is registered.
        if (listener instanceof ChainableCancellable) {
            ((ChainableCancellable) listener).attach(this);
        }
        addListener(listener);
        return listener;
    }

    /**
     * Sets the result value.
     *
     * @param value result value
     * @return true if result was set successfully
     */
    public boolean set(T value) {
        return this.setResult(null, value);
    }

    /**
     * Sets the result exception.
     *
     * @param e exception
     * @return true if result was set successfully
     */
    public boolean setException(Exception e) {
        return this.setResult(e, null);
    }

    /**
     * Sets the result.
     *
     * @param exception exception
     * @param value     result value
     * @return true if result was set successfully
     */
    public boolean setResult(Exception exception, T value) {
        ResultListener<T> listener;
        synchronized (this) {
            // Uses the same monitor as this block, and Java monitors are reentrant. It returns
            // false once a result was set or the future was cancelled, so only the first set wins.
            // The done hooks run here, before value and exception are stored.
            if (!super.setDone())
                return false;
            this.value = value;
            this.exception = exception;
            releaseWaiter();
            listener = detachListener();
        }
        notifyListener(listener);
        return true;
    }

    /**
     * Attaches a cancellable.
     *
     * @param cancellable internal cancellable
     */
    @Override
    public SettableFuture<T> attach(Cancellable cancellable) {
        super.setCancellable(cancellable);
        return this;
    }

    @Override
    public boolean cancel() {
        // Passes the current interruptIfRunning field. cancel(boolean) below goes through this
        // same path.
        return cancelInternal(interruptIfRunning);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return cancel();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        Waiter waiter;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return report();
            }
            // Created under the lock, so a concurrent setResult either sees and releases this
            // Waiter or had already finished before the check above.
            waiter = getWaiter();
        }
        waiter.await();
        return report();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        Waiter waiter;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return report();
            }
            waiter = getWaiter();
        }
        // A false return from await is turned into a TimeoutException.
        if (!waiter.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return report();
    }

    public final boolean cancelInternal(boolean mayInterruptIfRunning) {
        if (!super.cancel())
            return false;
        ResultListener<T> notify;
        synchronized (this) {
            exception = new CancellationException();
            releaseWaiter();
            notify = detachListener();
            // Stored after the other steps under the lock; when it is true, notifyListener skips
            // the listener.
            interruptIfRunning = mayInterruptIfRunning;
        }
        notifyListener(notify);
        return true;
    }

    public final void notifyListener(ResultListener<T> notify) {
        // The listener is skipped while interruptIfRunning is true.
        if (notify != null && !interruptIfRunning)
            notify.onResult(exception, value);
    }

    public final T report() throws ExecutionException {
        if (exception == null)
            return value;
        // After cancellation this wraps a CancellationException, so get throws ExecutionException
        // rather than CancellationException.
        throw new ExecutionException(exception);
    }

    public final ResultListener<T> detachListener() {
        ResultListener<T> listener = this.listener;
        this.listener = null;
        return listener;
    }

    public void releaseWaiter() {
        if (waiter != null) {
            waiter.release();
            waiter = null;
        }
    }

    public Waiter getWaiter() {
        // Created lazily and shared by all waiting threads until releaseWaiter clears it.
        if (waiter == null) {
            waiter = new Waiter();
        }
        return waiter;
    }

}
