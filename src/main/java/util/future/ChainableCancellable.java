/*
 * A Cancellable that can take another Cancellable through attach and returns a chainable result.
 */
package util.future;

public interface ChainableCancellable extends Cancellable {

    ChainableCancellable attach(Cancellable cancellable);
}
