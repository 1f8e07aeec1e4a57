/*
 * Stand-in for the Amazon SQS adaptor SqsService (bizactor.adaptor); that system cannot be had here.
 * The name and connection string are not used; executeService is StandInService's.
 */
package bizactor.adaptor;

public class SqsService extends StandInService {

	public SqsService(String name, String connectionString) {
	}
}
