/*
 * Stand-in for the SAP (RFC) adaptor SapService (bizactor.adaptor); that system cannot be had here.
 * The name and connection string are not used; executeService is StandInService's.
 */
package bizactor.adaptor;

public class SapService extends StandInService {

	public SapService(String name, String connectionString) {
	}
}
