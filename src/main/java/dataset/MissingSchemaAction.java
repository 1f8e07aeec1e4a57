package dataset;

/**
 * What a merge does with a source column that the target table lacks. The codes are the policy
 * values of PolicyManager.Policy_MissingSchemaActionOn*.
 */
public class MissingSchemaAction {
	/** The column is added to the target table. */
	public static final int ADD = 1;
	/** The merge fails with a DataSetException and the target is left unchanged. */
	public static final int ERROR = 2;
	/** The values of that column are dropped. */
	public static final int IGNORE = 3;
}
