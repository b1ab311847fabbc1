/*
 * Stand-in for javastruct's struct.StructException: an object that can't be packed or unpacked.
 */
package struct;

public class StructException extends Exception {
	private static final long serialVersionUID = 1L;

	public StructException(String message) {
		super(message);
	}

	public StructException(String message, Throwable cause) {
		super(message, cause);
	}
}
