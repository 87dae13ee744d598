/*
 * A Future that is also Cancellable and can report its outcome to listeners.
 */
package util.future;

import java.util.concurrent.Future;

public interface Promise<T> extends Cancellable, Future<T> {

  Promise<T> addListener(ResultListener<T> listener);

  <C extends ResultListener<T>> C listen(C listener);

}
