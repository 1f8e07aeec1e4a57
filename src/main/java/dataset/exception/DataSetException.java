package dataset.exception;

/**
 * Raised by the dataset package for a misuse such as an unknown column or table, a value that
 * cannot be converted to the column type, or text that is not a valid DataSet. Unchecked, so no
 * method of the package declares it.
 */
public class DataSetException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
