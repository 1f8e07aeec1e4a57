package dataset.exception;

/**
 * A data type (a type code or a database / .NET type name) that the dataset package has no
 * mapping for. Unchecked: the adapters' mapDataType throws it without a throws clause.
 */
public class NotSupportedDataTypeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotSupportedDataTypeException(String message) {
		super(message);
	}
}
