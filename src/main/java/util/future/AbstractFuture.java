/*
 * Tracks a one-way outcome: the future becomes done or cancelled, never both, and the first
 * transition wins. An attached Cancellable is cleared on completion and is cancelled when this
 * future is cancelled. The state checks run under the object's lock. The attached cancel and the
 * hook methods run after the lock is released.
 */
package util.future;

/**
 * Furnishes a basic implementation of the Cancellable interface.
 */
public class AbstractFuture implements ChainableCancellable {

    /**
     * Already done when created. attach goes through setCancellable, which ignores the argument
     * because the future is done.
     */
    public final static Cancellable DONE_FUTURE = new AbstractFuture() {
        {
            setDone();
        }

        @Override
        public ChainableCancellable attach(Cancellable cancellable) {
            return super.setCancellable(cancellable);
        }
    };

    public Cancellable cancellable;
    public boolean done;
    public boolean cancelled;

    @Override
    public boolean cancel() {
        Cancellable cancel;
        synchronized (this) {
            if (done)
                return false;
            if (cancelled)
                return true;
            cancelled = true;
            cancel = cancellable;
            cancellable = null;
        }
        // The attached Cancellable is cancelled after the lock is released. onCancelled and then
        // afterCompletion run after it, in that order.
        if (cancel != null)
            cancel.cancel();
        onCancelled();
        afterCompletion();
        return true;
    }

    public boolean setDone() {
        synchronized (this) {
            if (cancelled)
                return false;
            if (done)
                return true;
            done = true;
            cancellable = null;
        }
        onSucceeded();
        afterCompletion();
        return true;
    }

    /**
     * On completion of a job watchable by this future.
     */
    public void afterCompletion() {
    }

    /**
     * On cancellation of a job watchable by this future.
     */
    public void onCancelled() {
    }

    /**
     * On success completion of a job watchable by this future.
     */
    public void onSucceeded() {
    }

    public AbstractFuture setCancellable(Cancellable cancellable) {
        synchronized (this) {
            // Once the future is done, a new cancellable is dropped, since there is nothing left
            // to cancel.
            if (!isDone())
                this.cancellable = cancellable;
        }
        return this;
    }

    @Override
    public ChainableCancellable attach(Cancellable cancellable) {
        return setCancellable(cancellable);
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            // Also reports true when the attached Cancellable says it is cancelled, even if cancel
            // was never called on this future.
            return cancelled || (cancellable != null && cancellable.isCancelled());
        }
    }


}
