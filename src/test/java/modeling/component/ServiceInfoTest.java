/*
 * Checks SysManager's service-information queries and the UIP's flow creation against the services
 * ServiceFixture makes once for the class through @ExtendWith. These are the DA service FxDa, the
 * SA service FxSa and the active BR flow FxFlow, whose DATA step calls the DA service. The tests
 * read the fixture's constants and its brId statically, so they need create() to have run first.
 * Changes a test makes to the repository (the BS registration, the UIP's component and group) are
 * undone in finally blocks, so the other tests still find the fixture as create() left it.
 */
package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataSet;
import dataset.DataTable;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Service information for callers (bizactor_svcinfo, _svctestinfo, _svclist, _svccalleelist,
 * _svclistall: what ModelServer.getServiceInfo's executeService cases call, with appName "0") and
 * the UIP's service creation (uip_createbrservice: BRMet_CreateService as the user of the input).
 */
@ExtendWith(ServiceFixture.class)
class ServiceInfoTest {

	private final SysManager sys = new SysManager("0");

	@Test
	void serviceInfoHoldsTheInAndOutTablesOfAnActiveService() throws Exception {
		// The lookup key is the service's second id (DA_ID2, "FxDa"), not its SDA_ID "FxDa_1".
		DataSet info = sys.MInfo_SelServiceInfo(input("BIZACTOR_SVCINFO", "SVC_ID", DA_ID2));
		assertEquals("da service", info.getTable("BIZACTOR_SVCINFO").getRow(0).getString("SVC_NAME"));
		assertFalse(info.getTable("BIZACTOR_SVCINFO").isExistColumn("SVC_DATA"));
		// Three tables come back: the info row, plus one table for each table of the DA_DATA
		// schema (DA_IN and DA_OUT). The schema text itself is not returned as SVC_DATA.
		assertEquals(3, info.getTableCount());
		assertTrue(info.getTable("DA_IN").isExistColumn("ID"));
		assertTrue(info.getTable("DA_OUT").isExistColumn("NAME"));

		DataSet sdt = new DataSet();
		// columns() gives the row all of SYS_DM_TEST's repository columns. The fixture's remove()
		// deletes the SYS_DM_TEST rows of the DA component, so this test case needs no cleanup
		// here.
		row(sdt.addTable(columns("SYS_DM_TEST", "SELECT * FROM SYS_DM_TEST")), "SDA_ID", DA_ID, "SDT_DESC", "case 1");
		new DAManager("0").DATest_Ins("admin", sdt);
		DataTable tests = sys.MInfo_SelServiceTestInfo(input("BIZACTOR_SVCINFO", "SVC_ID", DA_ID2)).getTable("BIZACTOR_SVCTESTINFO");
		assertEquals("case 1", tests.getRow(0).getString("TST_DESC"));
	}

	@Test
	void anUnknownServiceHasNoInfo() {
		assertFails(MsgTbl.ERR_METH_INVALID_ID, () -> sys.MInfo_SelServiceInfo(input("BIZACTOR_SVCINFO", "SVC_ID", "NoSuchService")));
	}

	@Test
	void registeredServicesAreListedWithTheirCallees() throws Exception {
		BRManager br = new BRManager("0");
		DataSet bs = input("SYS_BM_ACT", "SBA_ID", brId);
		// This checks that the flow is not exposed beforehand, so the assertion after registering
		// proves the registration itself.
		assertFalse(sys.MInfo_SelExposedServiceList().getTable("BIZACTOR_SVCLIST").containValue("SVC_ID", BR_ID2));
		br.BRMet_RegisterInBS("admin", bs);
		try {
			assertTrue(sys.MInfo_SelExposedServiceList().getTable("BIZACTOR_SVCLIST").containValue("SVC_ID", BR_ID2));

			// one service, or all registered ones
			DataTable callees = sys.MInfo_SelServiceCalleeList(input("BIZACTOR_SVCINFO", "SVC_ID", BR_ID2)).getTable("SYS_SERVICE");
			// The test expects the DA service called by the flow's DATA step at index 1 of the
			// flow's callee list.
			assertEquals(DA_ID, callees.getRow(1).getString("SRVC_ID"));
			// An empty SVC_ID lists the callees of every registered service, so this must run
			// before the flow is unregistered.
			assertTrue(sys.MInfo_SelServiceCalleeList(input("BIZACTOR_SVCINFO", "SVC_ID", "")).getTable("SYS_SERVICE").containValue("SRVC_ID", DA_ID));
		} finally {
			br.BRMet_UnregisterFromBS("admin", bs);
		}

		// every active service, as an IN and an OUT row of its parameter tables
		DataTable io = sys.MInfo_SelServiceListAll(input("MINFO_SEL", "LAYER", "")).getTable("IO_PARA_INFO");
		// For each service, IO_PARA_INFO holds an IN row followed directly by its OUT row; in + 1
		// relies on that order. SET begins with "* " and the table name.
		int in = io.containValueRowIdx("ID2", DA_ID2);
		assertEquals("IN", io.getRow(in).getString("IN_OUT"));
		assertTrue(io.getRow(in).getString("SET").startsWith("* DA_IN"), io.getRow(in).getString("SET"));
		assertEquals("OUT", io.getRow(in + 1).getString("IN_OUT"));
		assertTrue(io.getRow(in + 1).getString("SET").startsWith("* DA_OUT"));
		// The BR flow and the SA service are listed too: the SA service was imported with status
		// "A", and create() activated the flow.
		assertTrue(io.containValue("ID2", BR_ID2) && io.containValue("ID2", SA_ID2));
	}

	@Test
	void theUipCreatesAnEmptyFlowInANewComponent() throws Exception {
		DataSet uip = input("SYS_USER", "USER_ID", "admin");
		// The UIP input holds four tables: the user, the group with CREATE_YN "Y", the new
		// component's second id, and the flow header with its schema.
		uip.merge(input("SYS_BM_GRP", "SBG_NAME", "FX_UIP", "CREATE_YN", "Y").getTable(0));
		uip.merge(input("SYS_BM_OBJ", "SBO_ID2", "FxUipCom").getTable(0));
		uip.merge(input("SYS_BM_ACT", "SBA_ID2", "FxUipFlow", "SBA_NAME", "uip flow", "SBA_DESC", "", "SBA_RQST", "IN_DATA", "SBA_RSLT", "OUT_DATA", "SBA_DATA",
				schema("IN_DATA", "A", "OUT_DATA", "R")).getTable(0));
		BRManager br = new BRManager("0");
		// SYS_METH_INFO returns the new component's COM_ID and the flow's ID, which are needed for
		// the cleanup below.
		DataSet created = br.BRMet_CreateService("admin", uip);
		String comId = created.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		String sbaId = created.getTable("SYS_METH_INFO").getRow(0).getString("ID");
		try {
			assertEquals("FxUipFlow", created.getTable("SYS_METH_INFO").getRow(0).getString("ID2"));
			DataSet flow = br.BRMet_Sel(input("SYS_BM_ACT", "SBA_ID", sbaId));
			// The created flow is not activated: its status is "C", and it holds just two
			// commands.
			assertEquals("C", flow.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT"));
			assertEquals(2, flow.getTable("SYS_BM_CMD").getRowCount());
			assertEquals("FxUipCom", br.BRCom_Sel(input("SYS_BM_OBJ", "SBO_ID", comId)).getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));
		} finally {
			// The flow is deleted before its component, and the component before its group.
			br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
			br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "FX_UIP"));
		}
	}
}
