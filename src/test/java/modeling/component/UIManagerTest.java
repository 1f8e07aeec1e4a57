/*
 * Exercises UIManager's screen modeling against the repository that TestRepository starts once per
 * JVM and every test class shares. Groups, components and views are created, read, renamed, moved,
 * copied, reassigned and deleted, and each result or MsgTbl error is asserted along the way. The
 * view and component helpers build the input DataSets the service methods expect, and first reads
 * one cell from a result. Later tests drive BRManager's step editors, DAManager's and SysManager's
 * bulk SQL and parameter editors, and DiagramConverter's structure check on a flow built by the
 * flow helper. Each test deletes what it creates before it ends.
 */
package modeling.component;

import static modeling.component.ServiceFixture.assertFails;
import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.Statement;

import modeling.common.DiagramConverter;
import modeling.common.MsgTbl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * Screens: UI groups, components, views and their event-to-service mappings, and the
 * diagram step editors that list and rewrite the steps of every service, called as
 * ModelServer.executeService calls them ("admin" is the session's user, appName "0").
 */
class UIManagerTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own UIManager,
	 * but all of them reach the single repository set up in startRepository.
	 */
	private final UIManager ui = new UIManager("0");

	@BeforeAll
	static void startRepository() {
		// Runs before any test so that UIManager and the other managers already have a repository.
		// Later calls from other classes return the same instance without starting it again.
		TestRepository.start();
	}

	/** uiview_ins / uiview_upd input: the view, one event and its call of a DA service. */
	static DataSet view(String suvId, String suoId, String id2, String event, String svcId) {
		// suvId is "" for an insert and the stored id for an update. The view row comes from
		// input, and the event and mapping tables are built by hand below it.
		DataSet ds = input("SYS_UI_VIEW", "SUV_ID", suvId, "SUO_ID", suoId, "SUV_ID2", id2, "SUV_NAME", id2 + " screen", "SUV_DESC", "");
		// The stamp and creation columns are added without any value set here.
		ds.getTable("SYS_UI_VIEW").addColumn("SUV_STMP", 103);
		ds.getTable("SYS_UI_VIEW").addColumn("SUV_CRET", 103);
		DataTable evt = ds.addTable("SYS_UI_EVT");
		for (String c : new String[] { "SUV_ID", "SUE_NAME", "SUE_DESC" })
			evt.addColumn(c);
		// SUE_SEQ numbers the event within the view. The mapping row below points at this event
		// through the same SUV_ID and SUE_SEQ, so the two values must change together.
		evt.addColumn("SUE_SEQ", 107);
		DataRow e = evt.addRow();
		e.setString("SUV_ID", suvId);
		e.setInt("SUE_SEQ", 1);
		e.setString("SUE_NAME", event);
		DataTable map = ds.addTable("SYS_UI_EVT_SVC_MAPP");
		for (String c : new String[] { "SUV_ID", "SVC_TYPE", "SVC_ID" })
			map.addColumn(c);
		map.addColumn("SUE_SEQ", 107);
		// SUESM_SEQ orders the calls mapped to one event. This helper writes a single call, number
		// 1.
		map.addColumn("SUESM_SEQ", 107);
		DataRow m = map.addRow();
		m.setString("SUV_ID", suvId);
		m.setInt("SUE_SEQ", 1);
		m.setInt("SUESM_SEQ", 1);
		// The type is always DATA, while svcId is the caller's choice: a DA service id here, or
		// "NONE" in anotherUsersScreens.
		m.setString("SVC_TYPE", "DATA");
		m.setString("SVC_ID", svcId);
		return ds;
	}

	/**
	 * The document path is "/doc/" plus id2, which lets a test compare it after a read or an
	 * update. The returned DataSet carries the new SUO_ID.
	 */
	DataSet component(String id2, String group) throws Exception {
		return ui.UICom_Ins("admin", input("SYS_UI_OBJ", "SUO_ID2", id2, "SUG_NAME", group, "SUO_NAME", id2 + " screens", "SUO_DESC", "", "SUO_DOC_PATH", "/doc/" + id2));
	}

	/**
	 * Reads row 0 only, so callers use it where a result holds a single row or where row 0 is the
	 * one wanted.
	 */
	static String first(DataSet ds, String table, String column) {
		return ds.getTable(table).getRow(0).getString(column);
	}

	// ---- groups, components, views

	@Test
	void groupAddRenameDelete() throws Exception {
		// The insert returns the stored group row. A second insert under the same name does not
		// fail: it returns the row with the first description ("first") rather than "again".
		assertEquals("UI_G1", first(ui.UIGrp_Ins("admin", input("SYS_UI_GRP", "SUG_NAME", "UI_G1", "SUG_DESC", "first")), "SYS_UI_GRP", "SUG_NAME"));
		assertEquals("first", first(ui.UIGrp_Ins("admin", input("SYS_UI_GRP", "SUG_NAME", "UI_G1", "SUG_DESC", "again")), "SYS_UI_GRP", "SUG_DESC"));
		ui.UIGrp_Ins("admin", input("SYS_UI_GRP", "SUG_NAME", "UI_G2", "SUG_DESC", ""));
		// Renaming UI_G1 onto the existing name UI_G2 is refused.
		assertFails(MsgTbl.ERR_GRUP_DUPLICATED, () -> ui.UIGrp_Upd("admin", input("SYS_UI_GRP", "SUG_NAME_OLD", "UI_G1", "SUG_NAME_NEW", "UI_G2")));
		// After this rename UI_G1 no longer exists, which is why deleting it below fails with
		// ERR_GRUP_INVALID_NAME.
		ui.UIGrp_Upd("admin", input("SYS_UI_GRP", "SUG_NAME_OLD", "UI_G1", "SUG_NAME_NEW", "UI_G3"));
		ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_G2"));
		ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_G3"));
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_G1")));
		// The input table is SYS_UI_OBJ instead of SYS_UI_GRP, so the insert is refused as invalid
		// input.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> ui.UIGrp_Ins("admin", input("SYS_UI_OBJ", "SUG_NAME", "UI_G4")));
	}

	@Test
	void componentsViewsAndTheirServices() throws Exception {
		// a DA service for the event to call
		DAManager da = new DAManager("0");
		// Input for a DA component. SYS_DM_OBJ is added with only an SDO_ID column and no rows.
		DataSet daCom = input("SYS_DM_ENT", "SDE_ID2", "UI_DAC", "SDG_NAME", "UI_DAG", "SS_NAME", "UI_DB", "SDE_TYPE2", "NONE", "SDE_NAME", "", "SDE_DESC", "");
		daCom.addTable("SYS_DM_OBJ").addColumn("SDO_ID");
		// The server UI_DB is inserted only when Svr_Sel finds none, so the insert is skipped if
		// the server already exists.
		if (new SysManager("0").Svr_Sel("UI_DB").getTable("SYS_SERV").isEmpty())
			new SysManager("0").Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "UI_DB", "SS_DTYPE", "POST", "SS_DIP", "PG", "SS_SIP", "PG", "SS_DCON", "", "SS_SCON", ""), 555);
		// The component insert reports the new component under COM_ID, and the service insert
		// reports the new service under ID. The service has one parameter, ID Int32, and the SQL
		// SELECT 1.
		String sdeId = first(da.DACom_Ins("admin", daCom), "SYS_METH_INFO", "COM_ID");
		String sdaId = first(da.DAMet_Ins("admin", DAManagerTest.service("", sdeId, "UI_DA_SVC", DAManagerTest.parameters("ID Int32"), "SELECT 1")), "SYS_METH_INFO", "ID");

		String suoId = first(component("UI_C1", "UI_CG"), "SYS_UI_OBJ", "SUO_ID");
		// SelById2 looks the component up by its readable SUO_ID2 rather than by its internal
		// SUO_ID.
		assertEquals("/doc/UI_C1", first(ui.UICom_SelById2(input("SYS_UI_OBJ", "SUO_ID2", "UI_C1")), "SYS_UI_OBJ", "SUO_DOC_PATH"));
		assertFails(MsgTbl.ERR_ID_DUPLICATED, () -> component("UI_C1", "UI_CG"));
		// The update sets the name to "orders" and the path to "/doc/orders". ChangeName later
		// overwrites the name, so the read below expects the new id, the newer name and this path.
		ui.UICom_Upd("admin", input("SYS_UI_OBJ", "SUO_ID", suoId, "SUO_NAME", "orders", "SUO_DESC", "d", "SUO_DOC_PATH", "/doc/orders"));
		ui.UICom_ChangeId("admin", input("SYS_UI_OBJ", "SUO_ID", suoId, "SUO_ID2_NEW", "UI_C2"));
		ui.UICom_ChangeName("admin", input("SYS_UI_OBJ", "SUO_ID", suoId, "SUO_NAME_NEW", "order screens"));
		DataRow com = ui.UICom_Sel(input("SYS_UI_OBJ", "SUO_ID", suoId)).getTable("SYS_UI_OBJ").getRow(0);
		assertEquals("UI_C2", com.getString("SUO_ID2"));
		assertEquals("order screens", com.getString("SUO_NAME"));
		assertEquals("/doc/orders", com.getString("SUO_DOC_PATH"));
		// The moved row comes back carrying the new group's name.
		assertEquals("UI_CG2", first(ui.UICom_MoveToAnGrp("admin", input("SYS_UI_OBJ", "SUO_ID", suoId, "SUG_NAME", "UI_CG2")), "SYS_UI_OBJ", "SUG_NAME"));

		// a view with an event that calls the DA service
		String suvId = first(ui.UIView_Ins("admin", view("", suoId, "UI_V1", "onSave", sdaId)), "SYS_UI_VIEW", "SUV_ID");
		// view() stored the internal sdaId, yet the mapping row reads back with ID2 set to the
		// service's readable id, UI_DA_SVC.
		DataSet read = ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", suvId));
		assertEquals("onSave", first(read, "SYS_UI_EVT", "SUE_NAME"));
		assertEquals("UI_DA_SVC", first(read, "SYS_UI_EVT_SVC_MAPP", "ID2"));
		assertEquals(suvId, first(ui.UIView_SelById2(input("SYS_UI_VIEW", "SUV_ID2", "UI_V1")), "SYS_UI_VIEW", "SUV_ID"));
		// A second view with the readable id UI_V1 is refused. The next insert, made as user dev9,
		// is refused for lack of permission.
		assertFails(MsgTbl.ERR_ID_DUPLICATED, () -> ui.UIView_Ins("admin", view("", suoId, "UI_V1", "x", sdaId)));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> ui.UIView_Ins("dev9", view("", suoId, "UI_V9", "x", sdaId)));

		// An update with the same suvId replaces the event, so onSave becomes onLoad.
		ui.UIView_Upd("admin", view(suvId, suoId, "UI_V1", "onLoad", sdaId));
		assertEquals("onLoad", first(ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", suvId)), "SYS_UI_EVT", "SUE_NAME"));
		ui.UIView_ChangeId("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUV_ID2_NEW", "UI_V2"));
		ui.UIView_ChangeName("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUV_NAME_NEW", "order entry"));
		DataRow renamed = ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", suvId)).getTable("SYS_UI_VIEW").getRow(0);
		assertEquals("UI_V2", renamed.getString("SUV_ID2"));
		assertEquals("order entry", renamed.getString("SUV_NAME"));

		// copy into a second component, move the original there too
		String suoId2 = first(component("UI_C3", "UI_CG2"), "SYS_UI_OBJ", "SUO_ID");
		// The copy goes into the second component under the new readable id, and it keeps the
		// event's service mapping, as the next assertion checks.
		String copy = first(ui.UIView_Copy("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUV_ID2_NEW", "UI_V2_COPY", "SUO_ID", suoId2)), "SYS_UI_VIEW", "SUV_ID");
		assertEquals("UI_DA_SVC", first(ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", copy)), "SYS_UI_EVT_SVC_MAPP", "ID2"));
		ui.UIView_MoveToAnotherComponent("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUO_ID", suoId2));
		// UI_C3 now holds two views: the copy and the moved original.
		assertEquals(2, ui.UIView_SelInComponentById2(input("SYS_UI_OBJ", "SUO_ID2", "UI_C3")).getTable("SYS_UI_VIEW").getRowCount());

		// the screens, the report of them and the flow from an event to its services
		assertTrue(ui.UI_SelAll("admin").getTable("SYS_UI_VIEW").containValue("SUV_ID", copy));
		assertTrue(ui.UI_SelByUserId(input("SEL_USER", "USER_ID", "admin")).getTable("SYS_UI_OBJ").containValue("SUO_ID", suoId2));
		assertTrue(ui.UI_SelAll_Report("admin").getTable("SYS_UI_EVT").containValue("SUE_NAME", "onLoad"));
		// The view is addressed by its readable id after the rename (UI_V2). The mapping was
		// stored with SVC_TYPE "DATA", but the flow report lists the event's service type as "DA".
		DataSet flow = ui.UI_Sel_EventFlow_Step_Report(input("UIINFO_SEL", "SU_ID", "admin", "SUV_ID", "UI_V2"));
		assertEquals("DA", first(flow, "SYS_EVENT", "SVC_TYPE"));
		assertTrue(flow.getTable("SYS_SERVICE").containValue("SVC_ID", sdaId));
		// COLUMN_LIST picks the report's columns. Row 0 names the component the view now lives in,
		// UI_C3.
		DataSet report = ui.UI_SelAll_Report_ByUser(input("UIINFO_SEL", "SU_ID", "admin", "SUV_ID", "UI_V2", "COLUMN_LIST", "CmpID,ViewID"));
		assertEquals("UI_C3", first(report, "SYS_UI_OBJ", "SUO_ID2"));
		// SU_ID "All" is refused outright.
		assertFails(MsgTbl.ERR_ALL_SU_ID_DISABLED, () -> ui.UI_SelAll_Report_ByUser(input("UIINFO_SEL", "SU_ID", "All", "SUV_ID", "", "COLUMN_LIST", "")));
		// Two rows are expected for component suoId2, which holds two views at this point.
		// GRP_NAME and ID are passed as null.
		assertEquals(2, ui.UI_SelMainInfoAllForInfoWindow(input("SEL_OPTION", "GRP_NAME", null, "COM_ID", suoId2, "ID", null, "SU_ID", "admin")).getTable("SYS_UI_INFO").getRowCount());

		ui.UIView_Del("admin", input("SYS_UI_VIEW", "SUV_ID", copy));
		// Reading a deleted view does not fail: it returns an empty event table.
		assertTrue(ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", copy)).getTable("SYS_UI_EVT").isEmpty());
		// A second delete of the same view does fail, with ERR_VIEW_INVALID_ID.
		assertFails(MsgTbl.ERR_VIEW_INVALID_ID, () -> ui.UIView_Del("admin", input("SYS_UI_VIEW", "SUV_ID", copy)));
		for (String id : new String[] { suoId, suoId2 })
			ui.UICom_Del("admin", input("SYS_UI_OBJ", "SUO_ID", id));
		// The input table is SYS_UI_OBJ instead of SYS_UI_VIEW, so the insert is refused.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> ui.UIView_Ins("admin", input("SYS_UI_OBJ", "SUV_ID", "x")));
		ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_CG"));
		ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_CG2"));
		// Teardown runs from the inside out: the DA service, then its component, then its group,
		// and the server last.
		da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", sdaId));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", sdeId));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "UI_DAG"));
		new SysManager("0").Svr_Del("admin", input("SYS_SERV", "SS_NAME", "UI_DB"));
	}

	@Test
	void anotherUsersScreens() throws Exception {
		// The user is created as ui_dev. Below, ChangeOwner is given UI_DEV, and the owner still
		// reads back as ui_dev.
		new SysManager("0").User_Ins("admin", input("SYS_USER", "SU_ID", "ui_dev", "SU_PASS", "p", "SU_NAME", "UI Dev"));
		String theirs = first(component("UI_THEIRS", "UI_OG"), "SYS_UI_OBJ", "SUO_ID");
		String mine = first(component("UI_MINE", "UI_OG"), "SYS_UI_OBJ", "SUO_ID");
		String suvId = first(ui.UIView_Ins("admin", view("", theirs, "UI_OV", "onSave", "NONE")), "SYS_UI_VIEW", "SUV_ID");
		ui.UICom_ChangeOwner("admin", input("SYS_UI_OBJ", "SUO_ID", theirs, "SUG_NAME", "UI_OG", "SU_ID", "UI_DEV"));
		assertEquals("ui_dev", first(ui.UICom_Sel(input("SYS_UI_OBJ", "SUO_ID", theirs)), "SYS_UI_OBJ", "SU_ID"));
		// An unknown group name is refused before the owner changes.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> ui.UICom_ChangeOwner("admin", input("SYS_UI_OBJ", "SUO_ID", theirs, "SUG_NAME", "NO_GRP", "SU_ID", "admin")));
		// theirs now belongs to ui_dev, so admin's attempt to take it back is refused.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> ui.UICom_ChangeOwner("admin", input("SYS_UI_OBJ", "SUO_ID", theirs, "SUG_NAME", "UI_OG", "SU_ID", "admin")));

		// admin's lists of other users' components and views include the component and view now
		// owned by ui_dev. Those lists key them by the _COMPONENT_ and ID columns.
		assertTrue(ui.UICom_SelAnotherUserComponentList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_UI_OBJ").containValue("_COMPONENT_", theirs));
		assertTrue(ui.UIView_SelAnotherUserViewList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_UI_VIEW").containValue("ID", suvId));
		assertTrue(ui.UIView_SelAnotherUserViewListForChgOwner(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_UI_VIEW").containValue("ID", suvId));

		// Copies the other user's view into admin's own component, which is named by SUO_ID_NEW
		// rather than SUO_ID.
		String copy = first(ui.UIView_CopyAnotherUserView("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUV_ID2_NEW", "UI_OV_COPY", "SUO_ID_NEW", mine)), "SYS_UI_VIEW", "SUV_ID");
		assertEquals(mine, first(ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", copy)), "SYS_UI_VIEW", "SUO_ID"));
		// an own view does not go into another user's component
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> ui.UIView_MoveToAnotherComponent("admin", input("SYS_UI_VIEW", "SUV_ID", copy, "SUO_ID", theirs)));
		// Copying into the other user's component is refused in the same way.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> ui.UIView_Copy("admin", input("SYS_UI_VIEW", "SUV_ID", copy, "SUV_ID2_NEW", "UI_OV_COPY2", "SUO_ID", theirs)));
		// This moves the view itself into mine rather than copying it: the same suvId reads back
		// with SUO_ID set to mine.
		ui.UIView_GetAnotherUserView("admin", input("SYS_UI_VIEW", "SUV_ID", suvId, "SUO_ID_NEW", mine));
		assertEquals(mine, first(ui.UIView_Sel(input("SYS_UI_VIEW", "SUV_ID", suvId)), "SYS_UI_VIEW", "SUO_ID"));

		ui.UICom_Del("admin", input("SYS_UI_OBJ", "SUO_ID", mine));
		// Each component is deleted by its owner, so theirs is deleted as ui_dev. The user is
		// deleted last.
		ui.UICom_Del("ui_dev", input("SYS_UI_OBJ", "SUO_ID", theirs));
		ui.UIGrp_Del(input("SYS_UI_GRP", "SUG_NAME", "UI_OG"));
		new SysManager("0").User_Del("admin", input("SYS_USER", "SU_ID", "ui_dev"));
	}

	// ---- diagram step editors

	/**
	 * The step editors list one kind of step (or mapping) of every service and write edited rows
	 * back; the steps are seeded as a saved BR flow would leave them.
	 */
	@Test
	void stepListsAreReadAndWrittenBack() throws Exception {
		// Seeds the rows straight through JDBC under SBA_ID UI_STEPS: step 1 is a script, step 2 a
		// condition and step 3 a call with SBC_SUBS. Step 3 also has one pre-mapping and one
		// post-mapping. The connection closes before the editors run.
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			st.execute("INSERT INTO SYS_BM_CMD (SBA_ID, SBC_NUM, SBC_TYPE, SBC_RAW) VALUES ('UI_STEPS', 1, 'USCR', 'a = 1;')");
			st.execute("INSERT INTO SYS_BM_CMD (SBA_ID, SBC_NUM, SBC_TYPE, SBC_RAW) VALUES ('UI_STEPS', 2, 'TRFS', 'a > 0')");
			st.execute("INSERT INTO SYS_BM_CMD (SBA_ID, SBC_NUM, SBC_TYPE, SBC_SUBS) VALUES ('UI_STEPS', 3, 'BISN', 'IN=OUT')");
			st.execute("INSERT INTO SYS_BM_PRE_MAPP (SBA_ID, SBC_NUM, SBP_SEQ, SBP_TRGT, SBPM_RGHT, SBPM_TYPE, SBPM_RTYP) VALUES ('UI_STEPS', 3, 1, 'IN', 'x', 'V', 'String')");
			st.execute("INSERT INTO SYS_BM_POS_MAPP (SBA_ID, SBC_NUM, SBP_SEQ, SBP_TRGT, SBPM_LEFT, SBPM_TYPE, SBPM_LTYP) VALUES ('UI_STEPS', 3, 1, 'OUT', 'y', 'V', 'String')");
		}
		BRManager br = new BRManager("0");
		// The finally block deletes the UI_STEPS rows from all three tables even when an assertion
		// fails.
		try {
			// The first argument picks the SBC_TYPE listed, and the second names the returned
			// table. TRFS's raw text therefore does not appear in the USCR list.
			DataSet scripts = br.ViewStepList("USCR", "ScriptStepList");
			DataTable script = scripts.getTable("ScriptStepList");
			assertFalse(script.containValue("SBC_RAW", "a > 0"));
			// containValueRowIdx finds the seeded row among all services' steps. The whole
			// DataSet, with that one edited row, is then written back.
			script.getRow(script.containValueRowIdx("SBA_ID", "UI_STEPS")).setString("SBC_RAW", "a = 2;");
			br.UpdateStepList("USCR", "ScriptStepList", scripts);
			assertTrue(br.ViewStepList("USCR", "ScriptStepList").getTable("ScriptStepList").containValue("SBC_RAW", "a = 2;"));
			assertTrue(br.ViewStepList("TRFS", "IfStepList").getTable("IfStepList").containValue("SBC_RAW", "a > 0"));

			DataSet calls = br.ViewCallStepMappingList();
			DataTable call = calls.getTable("CallStepMappingList");
			// Edits the call step's SBC_SUBS from IN=OUT to IN=OUT2 and writes back the whole
			// list.
			call.getRow(call.containValueRowIdx("SBA_ID", "UI_STEPS")).setString("SBC_SUBS", "IN=OUT2");
			br.UpdateCallStepMappingList(calls);
			assertTrue(br.ViewCallStepMappingList().getTable("CallStepMappingList").containValue("SBC_SUBS", "IN=OUT2"));

			DataSet pre = br.ViewCallStepPreMappingList();
			// The same read, edit and write-back applies to the pre-mapping's SBPM_RTYP, and below
			// to the post-mapping's SBPM_LTYP.
			pre.getTable("CallStepPreMappingList").getRow(pre.getTable("CallStepPreMappingList").containValueRowIdx("SBA_ID", "UI_STEPS")).setString("SBPM_RTYP", "Int32");
			br.UpdateCallStepPreMappingList(pre);
			assertTrue(br.ViewCallStepPreMappingList().getTable("CallStepPreMappingList").containValue("SBPM_RTYP", "Int32"));
			DataSet pos = br.ViewCallStepPosMappingList();
			pos.getTable("CallStepPosMappingList").getRow(pos.getTable("CallStepPosMappingList").containValueRowIdx("SBA_ID", "UI_STEPS")).setString("SBPM_LTYP", "Int64");
			br.UpdateCallStepPosMappingList(pos);
			assertTrue(br.ViewCallStepPosMappingList().getTable("CallStepPosMappingList").containValue("SBPM_LTYP", "Int64"));
		} finally {
			try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
				for (String t : new String[] { "SYS_BM_CMD", "SYS_BM_PRE_MAPP", "SYS_BM_POS_MAPP" })
					st.execute("DELETE FROM " + t + " WHERE SBA_ID = 'UI_STEPS'");
			}
		}
	}

	/** The SQL of DA services and the parameter schemas of all layers, edited in bulk. */
	@Test
	void sqlAndParameterListsAreReadAndWrittenBack() throws Exception {
		DAManager da = new DAManager("0");
		if (new SysManager("0").Svr_Sel("UI_DB2").getTable("SYS_SERV").isEmpty())
			new SysManager("0").Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "UI_DB2", "SS_DTYPE", "POST", "SS_DIP", "PG", "SS_SIP", "PG", "SS_DCON", "", "SS_SCON", ""), 555);
		DataSet daCom = input("SYS_DM_ENT", "SDE_ID2", "UI_SQLC", "SDG_NAME", "UI_SQLG", "SS_NAME", "UI_DB2", "SDE_TYPE2", "NONE", "SDE_NAME", "", "SDE_DESC", "");
		daCom.addTable("SYS_DM_OBJ").addColumn("SDO_ID");
		String sdeId = first(da.DACom_Ins("admin", daCom), "SYS_METH_INFO", "COM_ID");
		String sdaId = first(da.DAMet_Ins("admin", DAManagerTest.service("", sdeId, "UI_SQL_SVC", DAManagerTest.parameters("ID Int32"), "SELECT 1")), "SYS_METH_INFO", "ID");

		// The list holds the SQL of all DA services. Only this service's SDC_RAW changes, and
		// DAMet_Sel then shows it in SYS_DM_CMD.
		DataSet sql = da.ViewDASQLList();
		DataTable rows = sql.getTable("DASQLList");
		rows.getRow(rows.containValueRowIdx("SDA_ID", sdaId)).setString("SDC_RAW", "SELECT 2");
		da.UpdateDASQLList(sql);
		assertEquals("SELECT 2", first(da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId)), "SYS_DM_CMD", "SDC_RAW"));
		// A table named SQLList instead of DASQLList is refused as invalid input.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> da.UpdateDASQLList(input("SQLList", "SDA_ID", sdaId)));

		SysManager sys = new SysManager("0");
		// One DataSet holds a parameter table for each layer, named BizRule, DataAccess and
		// ServiceAccess.
		DataSet params = sys.ViewParameterList();
		for (String t : new String[] { "BizRule", "DataAccess", "ServiceAccess" })
			assertNotNull(params.getTable(t), t);
		DataTable data = params.getTable("DataAccess");
		// Replaces the service's one-parameter schema with a two-parameter one, which DAMet_Sel
		// then reads back in SDA_DATA.
		data.getRow(data.containValueRowIdx("SDA_ID", sdaId)).setString("SDA_DATA", DAManagerTest.parameters("ID Int32", "NAME String"));
		sys.UpdateParameterList(params);
		assertEquals(DAManagerTest.parameters("ID Int32", "NAME String"), first(da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId)), "SYS_DM_ACT", "SDA_DATA"));

		da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", sdaId));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", sdeId));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "UI_SQLG"));
		sys.Svr_Del("admin", input("SYS_SERV", "SS_NAME", "UI_DB2"));
	}

	/** A flow of steps (SYS_BM_CMD) and arcs (SYS_BM_NXT) as the diagram editor saves it. */
	static DataSet flow(String... arcs) {
		// The four steps are numbered 1 to 4: an IF (TRFS) at 1, two scripts at 2 and 3, and the
		// end (ENDD) at 4. Each arc "from to label" becomes a SYS_BM_NXT row, so "1 3 false" gives
		// SBC_NUM 1, SBN_NUM 3 and SBN_CVAL "1.false". The arc "0 1 Arc" starts from 0, where no
		// step exists. SBC_RAW and SBN_IDNX are left unset.
		DataSet ds = new DataSet();
		DataTable cmd = ds.addTable("SYS_BM_CMD");
		cmd.addColumn("SBA_ID");
		cmd.addColumn("SBC_NUM", 107);
		cmd.addColumn("SBC_TYPE");
		cmd.addColumn("SBC_RAW");
		String[] types = { "TRFS", "USCR", "USCR", "ENDD" };
		for (int i = 0; i < types.length; i++) {
			DataRow r = cmd.addRow();
			r.setString("SBA_ID", "FLOW");
			r.setInt("SBC_NUM", i + 1);
			r.setString("SBC_TYPE", types[i]);
		}
		DataTable nxt = ds.addTable("SYS_BM_NXT");
		nxt.addColumn("SBA_ID");
		nxt.addColumn("SBC_NUM", 107);
		nxt.addColumn("SBN_NUM", 107);
		nxt.addColumn("SBN_CVAL");
		nxt.addColumn("SBN_IDNX");
		for (String arc : arcs) {
			// Each arc must hold exactly three space-separated parts. With fewer, p[2] throws.
			String[] p = arc.split(" ");
			DataRow r = nxt.addRow();
			r.setString("SBA_ID", "FLOW");
			r.setInt("SBC_NUM", Integer.parseInt(p[0]));
			r.setInt("SBN_NUM", Integer.parseInt(p[1]));
			r.setString("SBN_CVAL", p[0] + "." + p[2]);
		}
		return ds;
	}

	/** The structure check of a saved BR diagram (USE_ANALYZEDIAGRAM): every IF branch must close. */
	@Test
	void diagramAnalysisFindsAnIfThatDoesNotClose() {
		// In the first flow both branches of IF 1 (2 on true, 3 on false) meet at 4, and the
		// analysis returns no findings. In the second flow, step 3's arc ends at 1, and the single
		// finding names step 1.
		assertEquals(0, new DiagramConverter().analysisModel(flow("0 1 Arc", "1 2 true", "1 3 false", "2 4 Arc", "3 4 Arc")).size());
		// the false branch leads back to the IF itself
		assertEquals("[1] IF Step", new DiagramConverter().analysisModel(flow("0 1 Arc", "1 2 true", "1 3 false", "2 4 Arc", "3 1 Arc")).get(0));
	}
}
