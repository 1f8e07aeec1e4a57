/*
 * Checks the report, event-flow and compare queries of SysManager against the BR, DA and SA
 * services that the ServiceFixture extension prepares. It also makes one UIManager call and uses
 * BRManager to register the flow. Each check reads a named table of the returned DataSet, then
 * either tests it with containValue or picks the row that containValueRowIdx finds. The event-flow
 * test leaves the flow unregistered when it finishes, through a finally block, even if an
 * assertion fails. The compare test walks the three layers through one array of names and ids.
 */
package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Reports and event-flow analysis (report_*, eventflow*, service_selnouse,
 * ui_sel_eventflow_step_report) and the compare of layers, groups, components and services
 * (compare_*), over the BR flow that calls the DA service, called as ModelServer.executeService
 * calls them (appName "0").
 */
@ExtendWith(ServiceFixture.class)
class ReportCompareTest {

	/**
	 * Each test method gets its own instance under JUnit's default lifecycle, so the manager is
	 * built fresh per test, always with appName "0".
	 */
	private final SysManager sys = new SysManager("0");

	// ---- reports and event flows

	@Test
	void eventFlowsFollowTheStepsToTheCalledService() throws Exception {
		// FORM_TF "F" with an empty SUV_ID. Level one must list the flow. Level two links each
		// called service to its caller through PRE_SERV_ID.
		DataSet flows = sys.EventFlow_SelAll_Report(input("EVTFLOW_SEL", "FORM_TF", "F", "SUV_ID", ""));
		assertTrue(flows.getTable("SYS_EVENTFLOW_SERVLEVEL1").containValue("SERV_ID", brId));
		DataTable level2 = flows.getTable("SYS_EVENTFLOW_SERVLEVEL2");
		// Picks the level-two row whose caller is the flow. The called service must be the DA one,
		// and its SERV_SQL must name the fixture's table.
		DataRow called = level2.getRow(level2.containValueRowIdx("PRE_SERV_ID", brId));
		assertEquals(DA_ID, called.getString("SERV_ID"));
		assertTrue(called.getString("SERV_SQL").contains(DA_TABLE));

		// The callee tree of the flow has exactly two rows, so the flow calls only the DA service.
		// That service is the second row, at LEVEL "2".
		DataTable tree = sys.EventFlowStepList_SelCalleeServiceList(input("UISRVC_LIST", "SVC_ID", brId)).getTable("SYS_SERVICE");
		assertEquals(2, tree.getRowCount());
		assertEquals(DA_ID, tree.getRow(1).getString("SRVC_ID"));
		assertEquals("2", tree.getRow(1).getString("LEVEL"));

		// The UI step report for user admin, with FORM_TF "F", must show a step whose SBC_MTHD is
		// the DA service.
		DataTable steps = new UIManager("0").UI_Sel_EventFlow_Step_Report(input("UIINFO_SEL", "SU_ID", "admin", "SUV_ID", "", "FORM_TF", "F")).getTable("SYS_SERVICE");
		assertTrue(steps.containValue("SBC_MTHD", DA_ID));

		// the service list of the event-flow editor holds the registered services only
		BRManager br = new BRManager("0");
		DataSet bs = input("SYS_BM_ACT", "SBA_ID", brId);
		// With FORM_TF "T", the event list leaves out the flow until BRMet_RegisterInBS has run,
		// and shows it afterwards.
		assertFalse(sys.EventFlowStepList_SelFormList(input("UIINFO_SEL", "SU_ID", "admin", "SUV_ID", "", "FORM_TF", "T")).getTable("SYS_EVENT").containValue("SVC_ID", brId));
		br.BRMet_RegisterInBS("admin", bs);
		try {
			assertTrue(sys.EventFlowStepList_SelFormList(input("UIINFO_SEL", "SU_ID", "admin", "SUV_ID", "", "FORM_TF", "T")).getTable("SYS_EVENT").containValue("SVC_ID", brId));
		} finally {
			// Unregisters even when the assertion above fails, so later tests see the flow as not
			// registered.
			br.BRMet_UnregisterFromBS("admin", bs);
		}
	}

	@Test
	void unusedServicesAndRepositoryReports() throws Exception {
		// the DA service is called by the flow; the flow and the SA service are called by none
		DataTable unused = sys.Service_SelNoUse(input("NOUSE_SEL", "USERID", "admin", "SERVICEID", "Fx")).getTable("NOUSE_SVC");
		// The DA service is missing from the unused list because the flow calls it. Nothing calls
		// the flow or the SA service, so both are listed.
		assertTrue(unused.containValue("ID", brId));
		assertTrue(unused.containValue("ID", SA_ID));
		assertFalse(unused.containValue("ID", DA_ID));

		// With null input, TBL_INFO maps each table name (SDO_ID) to the DA service (SDA_ID) that
		// uses it. The fixture's table must map to DA_ID.
		DataTable tables = new DAManager("0").DAMet_SelWithTableName(null).getTable("TBL_INFO");
		assertEquals(DA_ID, tables.getRow(tables.containValueRowIdx("SDO_ID", DA_TABLE)).getString("SDA_ID"));

		// one activation today is one revision of the flow
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The period runs from today to today in yyyyMMdd, with BR and DA searched and SA not. The
		// fixture activated the flow once, so RVS_FREQ is 1.
		DataTable revisions = sys.Report_SelRevisionFrequency(input("SEARCH_COND", "CHK_BR", "T", "CHK_DA", "T", "CHK_SA", "F", "USER_ID", "admin", "RVS_FREQ", "",
				"MOD_DATE_FROM", today, "MOD_DATE_TO", today)).getTable("MET_LIST");
		assertEquals(1, revisions.getRow(revisions.containValueRowIdx("ID", brId)).getInt("RVS_FREQ"));
		// the DA service came in as an asset, with no history
		assertFalse(revisions.containValue("ID", DA_ID));

		// With null input, DIST holds one row of per-layer counts. DIST_DB counts services per
		// database name (SS_NAME).
		DataSet distribution = sys.Report_SelDistribution(null);
		assertTrue(distribution.getTable("DIST").getRow(0).getInt("DA_SVC_CNT") >= 1);
		// Exactly one service uses the fixture's database DB.
		assertEquals(1, distribution.getTable("DIST_DB").getRow(distribution.getTable("DIST_DB").containValueRowIdx("SS_NAME", DB)).getInt("SVC_CNT"));

		DataSet complexity = sys.Report_SelComplexity(null);
		DataTable stepCounts = complexity.getTable("COMP_STEP");
		// COMP_STEP gives the flow four steps. COMP_RAW lists each step's called method, and one
		// of those is the DA service.
		assertEquals(4, stepCounts.getRow(stepCounts.containValueRowIdx("SBA_ID", brId)).getInt("CNT"));
		assertTrue(complexity.getTable("COMP_RAW").containValue("SBC_MTHD", DA_ID));
	}

	@Test
	void aRevisionPeriodWithoutItsEndIsRefused() {
		// An empty MOD_DATE_TO is not read as an open end. It fails date parsing, and the
		// ParseException reaches the caller.
		assertThrows(ParseException.class, () -> sys.Report_SelRevisionFrequency(input("SEARCH_COND", "CHK_BR", "T", "CHK_DA", "F", "CHK_SA", "F",
				"USER_ID", "admin", "RVS_FREQ", "", "MOD_DATE_FROM", "20240101", "MOD_DATE_TO", "")));
	}

	// ---- compare

	@Test
	void compareListsGroupsComponentsServicesAndSteps() throws Exception {
		// The BR and SA group tables of the compare tree must hold the fixture's groups.
		DataSet groups = sys.Compare_Grp_Sel();
		assertTrue(groups.getTable("SYS_BM_GRP").containValue("SBG_NAME", BR_GRP));
		assertTrue(groups.getTable("SYS_OM_GRP").containValue("SOG_NAME", SA_GRP));

		// Each entry holds the layer, group, component ID2, service ID2 and service ID. The BR
		// entry has null in the last slot and uses brId in its place.
		String[][] layers = { { "BR", BR_GRP, BR_COM2, BR_ID2, null }, { "DA", DA_GRP, DA_COM2, DA_ID2, DA_ID }, { "SA", SA_GRP, SA_COM2, SA_ID2, SA_ID } };
		for (String[] l : layers) {
			String svcId = l[4] == null ? brId : l[4];
			// The layer's group lists the fixture component first. The layer name is the message
			// of the count assertions, so a failure names the layer.
			assertEquals(l[2], sys.Compare_Component_Sel(input("SEL_GRP", "LAYER", l[0], "GROUP", l[1])).getTable("SYS_COM").getRow(0).getString("COM_NAME"));
			assertEquals(1, sys.Compare_Service_Sel(input("COMP_SEL", "LAYER", l[0], "GRP_NAME", l[1], "COM_NAME", "")).getTable("COMP_SVC_INFO").getRowCount(), l[0]);
			assertEquals(1, sys.Compare_Service_SelById2(input("COMP_SEL", "LAYER", l[0], "SVC_ID2", l[3])).getTable("COMP_SVC_INFO").getRowCount(), l[0]);
			assertEquals(1, sys.Compare_Service_SelById(input("COMP_SEL", "LAYER", l[0], "SVC_ID", svcId)).getTable("COMP_SVC_INFO").getRowCount(), l[0]);
			// Compare_SelLayer maps an ID2 back to its layer, at service level and at component
			// level.
			assertEquals(l[0], sys.Compare_SelLayer(input("CUR", "LEVEL", "SVC", "ID2", l[3])).getTable("RSLT").getRow(0).getString("LAYER"));
			assertEquals(l[0], sys.Compare_SelLayer(input("CUR", "LEVEL", "COM", "ID2", l[2])).getTable("RSLT").getRow(0).getString("LAYER"));
		}
		// The BR service has four steps and the DA service one, the same four steps COMP_STEP gave
		// the flow.
		assertEquals(4, sys.Compare_Service_Cmd_Sel(input("COMP_SEL", "LAYER", "BR", "SVC_ID2", BR_ID2)).getTable("COMP_STEP_INFO").getRowCount());
		assertEquals(1, sys.Compare_Service_Cmd_Sel(input("COMP_SEL", "LAYER", "DA", "SVC_ID2", DA_ID2)).getTable("COMP_STEP_INFO").getRowCount());
		// an SA service has no steps
		assertEquals(0, sys.Compare_Service_Cmd_Sel(input("COMP_SEL", "LAYER", "SA", "SVC_ID2", SA_ID2)).getTableCount());
	}

	@Test
	void anIdOfNoLayerHasNoLayer() throws Exception {
		// An unknown ID2 gives an empty RSLT table, not an exception.
		assertTrue(sys.Compare_SelLayer(input("CUR", "LEVEL", "SVC", "ID2", "NoSuchService")).getTable("RSLT").isEmpty());
	}
}
