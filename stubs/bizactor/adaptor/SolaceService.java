/*
 * Stand-in for the Solace messaging adaptor SolaceService (bizactor.adaptor); that system cannot be had here.
 * The name and connection string are not used; executeService is StandInService's.
 */
package bizactor.adaptor;

public class SolaceService extends StandInService {

	public SolaceService(String name, String connectionString) {
	}
}
