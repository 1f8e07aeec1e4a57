/*
 * Stand-in for the Amazon SNS adaptor SnsService (bizactor.adaptor); that system cannot be had here.
 * The name and connection string are not used; executeService is StandInService's.
 */
package bizactor.adaptor;

public class SnsService extends StandInService {

	public SnsService(String name, String connectionString) {
	}
}
