/*
 * Receives an outcome as an exception together with a result value.
 */
package util.future;

public interface ResultListener<T> {

  void onResult(Exception exception,T result);
}
