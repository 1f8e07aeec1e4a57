/*
 * Checks SysManager's info, search, report and component-spec queries against the active BR, DA
 * and SA services that ServiceFixture prepares. Most checks loop over the three layer names. Three
 * helpers map a layer name to the fixture's service id, component id and group name. Results are
 * read from named tables of the returned DataSet, and most checks look for one fixture id with
 * containValue. One test registers the flow, checks MInfo_SelExposed and unregisters it in a
 * finally block.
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
 * Metadata search and info windows (minfo_*, search*, retrieveservice*, checkservice*,
 * expert_component_spec, com_selusercomponentlist) over an active BR, DA and SA service, called
 * as ModelServer.executeService calls them ("admin" is the session's user, appName "0").
 */
@ExtendWith(ServiceFixture.class)
class SearchInfoTest {

	private final SysManager sys = new SysManager("0");

	/**
	 * Any name other than "BR" or "DA" maps to the SA service. The same holds for com and grp.
	 */
	private static String id(String layer) {
		return layer.equals("BR") ? brId : layer.equals("DA") ? DA_ID : SA_ID;
	}

	private static String com(String layer) {
		return layer.equals("BR") ? brCom : layer.equals("DA") ? DA_COM : SA_COM;
	}

	private static String grp(String layer) {
		return layer.equals("BR") ? BR_GRP : layer.equals("DA") ? DA_GRP : SA_GRP;
	}

	@Test
	void infoWindowsFindTheServiceOfEachLayer() throws Exception {
		// USER_ID "All" returns SYS_METH_INFO. A single user id gives only a one-row SYS_INFO
		// table and no SYS_METH_INFO.
		DataTable all = sys.MInfo_SelByUserId(input("SEL_USER", "USER_ID", "All")).getTable("SYS_METH_INFO");
		DataSet admin = sys.MInfo_SelByUserId(input("SEL_USER", "USER_ID", "admin"));
		assertFalse(admin.isExistTable("SYS_METH_INFO"));
		assertEquals(1, admin.getTable("SYS_INFO").getRowCount());

		for (String layer : new String[] { "BR", "DA", "SA" }) {
			assertTrue(all.containValue("ID", id(layer)), layer);
			assertEquals(id(layer), sys.MInfo_SelBySvcId(input("SEL_SVC", "SVC_ID", id(layer), "SVC_TP", layer)).getTable("SYS_METH_INFO").getRow(0).getString("ID"));
			// With null COM_ID and ID, the group's tree is listed. Its first row must be the
			// layer's component, in state "A".
			DataTable window = sys.MInfo_SelAllForInfoWindow(input("SEL_OPTION", "LAYER", layer, "GRP_NAME", grp(layer), "COM_ID", null, "ID", null, "SU_ID", "admin", "SVC", ""))
					.getTable("SYS_METH_INFO");
			assertEquals(com(layer), window.getRow(0).getString("COM_ID"));
			assertEquals("A", window.getRow(0).getString("STAT"));
			// a row means the service is not protected
			assertEquals(1, sys.CheckServiceProtected(input("SEL_SERVICE", "LAYER", layer, "ID", id(layer))).getTable("CHECK_RLT").getRowCount(), layer);
			// None of the fixture components holds a protected service, so CHECK_RLT is empty.
			assertTrue(sys.CheckComponentHasProtectedService(input("SEL_PROTECT", "LAYER", layer, "COM_ID", com(layer))).getTable("CHECK_RLT").isEmpty());
		}
		// the BR step editor looks up the service a DATA step calls
		assertEquals(DA_ID2, sys.MInfo_SelNotExistForBRStep(input("SEL_STEP", "SBC_TYPE", "DATA", "SBC_MTHD", DA_ID)).getTable("SYS_METH_INFO").getRow(0).getString("ID2"));
	}

	@Test
	void copyMoveAndOwnershipTrees() throws Exception {
		for (String layer : new String[] { "BR", "DA", "SA" }) {
			// a service goes into a component: the components of the user, with their services
			DataTable into = sys.MInfo_SelAllForCopyMove(input("SEL_USER", "LAYER", layer, "GRP_COM_SVC", "FTF", "COM_ID", "", "DIRECT", "IN", "SVC_OWNER", "F",
					"USER_ID", "admin")).getTable("SYS_METH_INFO");
			// GRP_COM_SVC "FTF" with DIRECT "IN" and SVC_OWNER "F" must list the layer's service.
			assertTrue(into.containValue("ID", id(layer)), layer);
			// GRP_COM_SVC "FTT" with SVC_OWNER "T" must list the layer's component.
			DataTable owned = sys.MInfo_SelAllForOwnership(input("SEL_USER", "LAYER", layer, "GRP_COM_SVC", "FTT", "SVC_OWNER", "T", "NODE_ID", "", "USER_ID",
					"admin")).getTable("SYS_METH_INFO");
			assertTrue(owned.containValue("COM_ID", com(layer)), layer);
		}
	}

	@Test
	void keywordSearches() throws Exception {
		// With all three layers searched, keyword "Fx" finds the flow.
		DataTable found = sys.MInfo_SelByKeyword(input("SEARCH_COND", "USER_ID", "admin", "KEYWORD", "Fx", "CHK_BR", "T", "CHK_DA", "T", "CHK_SA", "T"))
				.getTable("SYS_METH_INFO");
		assertTrue(found.containValue("ID", brId));
		// CHK_DA "F" leaves the DA service out of the CM search while the SA one stays.
		DataTable forCm = sys.MInfo_SelByKeywordForCM(input("SEARCH_COND", "USER_ID", "admin", "KEYWORD", "Fx", "CHK_BR", "T", "CHK_DA", "F", "CHK_SA", "T"))
				.getTable("SYS_METH_INFO");
		assertTrue(forCm.containValue("ID", SA_ID));
		assertFalse(forCm.containValue("ID", DA_ID));

		// the text search lowercases the keyword and looks into the in/out variables
		DataTable text = sys.Search_Keyword(input("FIND_PARA", "LAYER", "DA", "SXA_ID", "", "STR_FIND", "DA_IN", "SU_ID", "All", "COND_CASE_SENS", "false",
				"RNG_SVC_DESC", "false", "RNG_IN_OUT_VAR", "true", "RNG_STP_CMNT", "false", "RNG_STP_QRY", "false", "RNG_ERR", "false")).getTable("FIND_RSLT");
		// Case-insensitive, searching only the in/out variables. "DA_IN" matches the DA service,
		// which is the first row of FIND_RSLT.
		assertEquals(DA_ID, text.getRow(0).getString("SXA_ID"));

		// LAYER takes a comma list. "BR,SA" returns those components and not the DA one.
		DataTable comps = sys.Search_SelComp_ByUserId(input("COND", "SU_ID", "admin", "LAYER", "BR,SA")).getTable("COMP");
		assertTrue(comps.containValue("COM", brCom) && comps.containValue("COM", SA_COM));
		assertFalse(comps.containValue("COM", DA_COM));
		// Looking up by ID2 gives the owner in SU_ID. Looking up by service ID gives the ID2 back
		// as SERVICE_NAME.
		assertEquals("admin", sys.Search_GotoUserId(input("SEL_SERVICE", "SERVICE_NAME", SA_ID2)).getTable("SRCH_RLT").getRow(0).getString("SU_ID"));
		assertEquals(DA_ID2, sys.Search_UserID_ByServiceID(input("SEL_SERVICE", "SERVICE_NAME", DA_ID)).getTable("SRCH_RLT").getRow(0).getString("SERVICE_NAME"));
	}

	@Test
	void reportsAndServiceListsOfAUser() throws Exception {
		// BRDASASQL_TF "TTT" selects all three layers, and ROW_RANGE gives each a 0 to 10 window.
		// Three rows means one service per layer.
		DataTable report = sys.MInfo_SelAll_Report_ByUser(input("MINFO_SEL", "BRDASASQL_TF", "TTT", "SU_ID", "admin", "SERVICE_ID", "Fx", "SQL", "", "EXPOSED", "",
				"ROW_RANGE", "BR_0_10/DA_0_10/SA_0_10")).getTable("IO_PARA_INFO");
		assertEquals(3, report.getRowCount());
		// "TFT" asks for BR and SA counts, so no DA_SRVC_CNT table comes back.
		DataSet counts = sys.MInfo_CntService_Report_ByUser(input("MINFO_SEL", "BRDASASQL_TF", "TFT", "SU_ID", "admin", "SERVICE_ID", "Fx", "EXPOSED", ""));
		assertTrue(counts.isExistTable("BR_SRVC_CNT"));
		assertFalse(counts.isExistTable("DA_SRVC_CNT"));

		for (String layer : new String[] { "BR", "DA", "SA" }) {
			// The layer's component is the first OUTPUT_CPNT row, and it lists exactly one
			// service.
			DataTable cpnt = sys.MInfo_Sel_Component_List(input("INPUT_ASL", "SVC_TYP", layer, "SU_ID", "admin", "SVC_ID", "Fx")).getTable("OUTPUT_CPNT");
			assertEquals(com(layer), cpnt.getRow(0).getString("CPNT_ID"), layer);
			DataTable svc = sys.MInfo_Sel_Service_List_By_Component(input("INPUT_ASL", "SVC_TYP", layer, "SU_ID", "admin", "SVC_ID", "", "CPNT_ID", com(layer),
					"EXPOSED", "", "RTRV_QRY", "")).getTable("OUTPUT_SVC");
			assertEquals(1, svc.getRowCount(), layer);
		}

		// the exposed services are the ones registered in the business server
		BRManager br = new BRManager("0");
		// Registered for the exposed-service check, then unregistered in finally even if an
		// assertion fails.
		br.BRMet_RegisterInBS("admin", input("SYS_BM_ACT", "SBA_ID", brId));
		try {
			// SEL_USER_LIST "F" leaves out SYS_USER. Only the registered flow is exposed, and the
			// DA service is not.
			DataSet exposed = sys.MInfo_SelExposed(input("SEL_OPTION", "SEL_BR_SVC_LIST", "T", "SEL_DA_SVC_LIST", "T", "SEL_SA_SVC_LIST", "T", "SEL_USER_LIST", "F",
					"FILTER_USER_ID", null));
			assertFalse(exposed.isExistTable("SYS_USER"));
			assertTrue(exposed.getTable("SYS_METH_INFO").containValue("ID", brId));
			assertFalse(exposed.getTable("SYS_METH_INFO").containValue("ID", DA_ID));
		} finally {
			br.BRMet_UnregisterFromBS("admin", input("SYS_BM_ACT", "SBA_ID", brId));
		}
		// No one has checked the flow out, so the check-out list for admin leaves it out.
		assertFalse(sys.MInfo_SelCheckOut("admin").getTable("SYS_METH_INFO").containValue("ID", brId));
	}

	@Test
	void componentListsAndSpecs() throws Exception {
		// One SEL_COM row per layer, added with row, so the spec has three component rows.
		DataSet sel = input("SEL_COM", "COM_TYPE", "BR", "COM_ID2", BR_COM2);
		row(sel.getTable(0), "COM_TYPE", "DA", "COM_ID2", DA_COM2);
		row(sel.getTable(0), "COM_TYPE", "SA", "COM_ID2", SA_COM2);
		DataSet spec = sys.Expert_ComponentSpec("admin", sel);
		assertEquals(3, spec.getTable("REP_COM_SPEC").getRowCount());
		// The DA component's query spec names the DA service first.
		assertEquals(DA_ID, spec.getTable("REP_QRY_SPEC").getRow(0).getString("SDA_ID"));

		// The list carries ids under "_COMPONENT_" and ID2s under "_COMPONENT2_".
		DataTable comps = sys.Com_SelUserComponentList().getTable("SYS_COMP_LIST");
		assertTrue(comps.containValue("_COMPONENT_", brCom));
		assertTrue(comps.containValue("_COMPONENT2_", DA_COM2));

		DataSet withServices = sys.retrieveServiceList();
		assertEquals(SA_COM, withServices.getTable("CMP_INFO_SA").getRow(0).getString("SOC_ID"));
		assertTrue(sys.RetrieveServiceID().getTable("SVC_ID_LIST").containValue("SDA_ID", DA_ID));
	}

	@Test
	void aSearchWithoutItsConditionTableIsRefused() {
		// The input table is SEL_SVC instead of SEL_USER, so the call fails as invalid input.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sys.MInfo_SelByUserId(input("SEL_SVC", "USER_ID", "All")));
	}
}
