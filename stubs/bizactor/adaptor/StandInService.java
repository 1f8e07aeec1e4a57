/*
 * Shared body of the stand-ins for the legacy-system adaptors SapService, SqsService, SnsService
 * and SolaceService (bizactor.adaptor), whose systems (SAP, Amazon SQS and SNS, Solace) cannot be
 * had here. No system is called: the result holds, under each result table name, a copy of the
 * input table named at the same position of the request list (an empty table when there is none),
 * so the SA step goes on with data computed from its input.
 */
package bizactor.adaptor;

import common.DotNetSpliter;

import dataset.DataSet;
import dataset.DataTable;

abstract class StandInService {

	public DataSet executeService(String service, DataSet inDs, String requestTables, String resultTables) {
		String[] requests = DotNetSpliter.ParseToArray(requestTables, ",");
		String[] results = DotNetSpliter.ParseToArray(resultTables, ",");
		DataSet outDs = new DataSet();
		for (int i = 0; i < results.length; i++) {
			String name = results[i].trim();
			DataTable table;
			if (i < requests.length && inDs.isExistTable(requests[i].trim())) {
				table = inDs.getTable(requests[i].trim()).copy();
				table.setName(name);
			} else {
				table = new DataTable(name);
			}
			outDs.addTable(table);
		}
		return outDs;
	}
}
