package dataset;

/**
 * What a merge does with a source column that the target table lacks. The codes are the policy
 * values of PolicyManager.Policy_MissingSchemaActionOn*; any other code (the policies' 3, IGNORE)
 * drops the values of that column.
 */
public class MissingSchemaAction {
	/** The column is added to the target table. */
	public static final int ADD = 1;
	/** The merge fails with a DataSetException and the target is left unchanged. */
	public static final int ERROR = 2;
}
