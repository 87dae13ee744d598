/*
 * Lets an operation be cancelled and asked whether it has been.
 */
package util.future;

public interface Cancellable {
	boolean cancel();
	
	boolean isCancelled();
}
