/*
 * Checked exception that can carry an integer error code with the usual message and cause;
 * constructors taking a code set it, and the others leave it at -1.
 */
package app.error;

public class CodedException extends Exception {
	private static final long serialVersionUID = 1L;
	public int errorCode = -1;
	public CodedException(String message) {
		super(message);
	}

	public CodedException(String message, Throwable cause) {
		super(message, cause);
	}
	public CodedException(String message, int errorCode) {
		super(message);
		this.errorCode=errorCode;
	}

	public CodedException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}
	public CodedException(Throwable cause) {
		super(cause);
	}
}
