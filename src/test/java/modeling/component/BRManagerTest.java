/*
 * Integration tests of BRManager, with a few DA and SA calls, run against the test repository.
 * @BeforeAll starts the repository, loads the shared policy and inserts one DA service and one SA
 * service. @AfterAll deletes their rows with plain SQL. Each test makes its own group, component
 * and services through the helpers, reads results from the SYS_METH_INFO table, and tears down in
 * the order service, component, group. A group that still holds a component, or a component with
 * an active service, is refused on delete.
 */
package modeling.component;

import static modeling.component.ServiceFixture.DA_DATA;
import static modeling.component.ServiceFixture.EXPR;
import static modeling.component.ServiceFixture.and;
import static modeling.component.ServiceFixture.assertFails;
import static modeling.component.ServiceFixture.columns;
import static modeling.component.ServiceFixture.input;
import static modeling.component.ServiceFixture.row;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * Business-rule groups, components and flow services, the code check and the compile on save, the
 * service lifecycle with its history files, and the unit-test cases of BR, DA and SA services,
 * called as ModelServer.executeService calls them ("admin" is the session's user, appName "0";
 * no test or running server is configured, so the case bodies skip their calls to them). The
 * flows are STRT -> DATA (an active DA service) -> EXPR -> ENDD.
 */
class BRManagerTest {

	private static final String DA_ID = "DaForBrTest";
	private static final String SA_ID = "SaForBrTest";

	/**
	 * JUnit 5 makes a new test instance for each test by default, so each test gets a fresh
	 * BRManager for appName "0".
	 */
	private final BRManager br = new BRManager("0");

	@BeforeAll
	static void start() throws Exception {
		TestRepository.start();
		// as ModelServer's licence check does before the first service
		new SysManager("0").SetSharedPropertyForPolicy();

		// the DA service the DATA steps call must be active; the asset insert keeps the given status
		DataSet da = new DataSet();
		// SDA_DATA is stored in SYS_DM_ACT_EXT, which is why the column query joins both tables.
		// SDA_STAT "A" gives the DATA steps an active service to call.
		row(da.addTable(columns("SYS_DM_ACT", "SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A, SYS_DM_ACT_EXT B")), "SDA_ID", DA_ID, "SDA_ID2", DA_ID,
				"SDE_ID", "NO_ENTITY", "SDA_RQST", "DA_IN", "SDA_RSLT", "DA_OUT", "SDA_DATA", DA_DATA, "SDA_STAT", "A", "SDA_SVC", "N");
		// Only the column layout of SYS_DM_CMD is added; it has no rows.
		da.addTable(columns("SYS_DM_CMD", "SELECT * FROM SYS_DM_CMD"));
		new DAManager("0").DAMet_InsForAsset("admin", da);

		DataSet sa = new DataSet();
		// The SA service is stored with status "C", and it is used only by the SA test-case test.
		row(sa.addTable(columns("SYS_OM_ACT", "SELECT * FROM SYS_OM_ACT")), "SOA_ID", SA_ID, "SOA_ID2", SA_ID, "SOC_ID", "NO_CLASS", "SOA_STAT", "C", "SOA_SVC", "N");
		new SAManager("0").SAMet_InsForAsset("admin", sa);
	}

	@AfterAll
	static void removeDaSa() throws Exception {
		// start() is called again only to get a connection. The DA service is split across two
		// tables, so both are cleaned.
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			st.execute("DELETE FROM SYS_DM_ACT WHERE SDA_ID = '" + DA_ID + "'");
			st.execute("DELETE FROM SYS_DM_ACT_EXT WHERE SDA_ID = '" + DA_ID + "'");
			st.execute("DELETE FROM SYS_OM_ACT WHERE SOA_ID = '" + SA_ID + "'");
		}
	}

	// ---- helpers

	/** The tag and comment of a history entry, as activate, deactivate and apply read them. */
	private static DataSet cm(String tag) {
		// Combined with a service's input through and(...), so one request carries both the
		// SYS_BM_ACT row and the CM row.
		return input("CM", "CM_TAG", tag, "CM_DESC", "by test");
	}

	/** A one-row table with all repository columns of the table, as the client sends test cases. */
	private static DataSet full(String table, Object... nameValues) throws Exception {
		DataSet ds = new DataSet();
		row(ds.addTable(columns(table, "SELECT * FROM " + table)), nameValues);
		return ds;
	}

	/** The flow ServiceFixture.flow makes, with its DATA step calling this class's DA service. */
	private static DataSet flow(String comId, String sbaId, String id2, String name, String expr) throws Exception {
		return ServiceFixture.flow(DA_ID, comId, sbaId, id2, name, expr);
	}

	private String component(String id2, String group) throws Exception {
		// The group need not exist beforehand; the tests pass new group names here and delete
		// those groups afterwards. The returned COM_ID is a generated id, separate from the
		// SBO_ID2 passed in.
		DataSet ds = br.BRCom_Ins("admin", input("SYS_BM_OBJ", "SBO_ID2", id2, "SBG_NAME", group, "SBO_NAME", id2, "SBO_TYPE", "", "SBO_DESC", ""));
		return ds.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
	}

	/** brmet_ins: the id of the new service. */
	private String service(String comId, String id2) throws Exception {
		// An empty SBA_ID asks for a new id. The service test shows it is generated as id2
		// followed by "_".
		return br.BRMet_Ins("admin", flow(comId, "", id2, id2, EXPR)).getTable("SYS_METH_INFO").getRow(0).getString("ID");
	}

	private DataRow info(DataSet ds) {
		return ds.getTable("SYS_METH_INFO").getRow(0);
	}

	private DataRow stored(String sbaId) throws Exception {
		// BRMet_SelForAsset returns the compiled SBA_ASSY bytes, which BRMet_Sel leaves null.
		return br.BRMet_SelForAsset(input("DEPLOY_ID", "ID", sbaId)).getTable("SYS_BM_ACT").getRow(0);
	}

	/** The flow class compiled into SBA_ASSY, with its generated step method. */
	private static Class<?> compiled(String sbaId, byte[] assy) {
		// The parent is the test's loader, so the flow class can resolve the classes it refers to.
		// A fresh loader on each call allows the same class name to be defined again after an
		// update or apply, because a single loader can define a name only once.
		return new ClassLoader(BRManagerTest.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(sbaId, assy, 0, assy.length);
			}
		}.define();
	}

	// ---- groups and components

	@Test
	void groupAddRenameDelete() throws Exception {
		assertEquals("GRP_A", info(br.BRGrp_Ins("admin", input("SYS_BM_GRP", "SBG_NAME", "GRP_A"))).getString("GRP_NAME"));
		assertEquals(1, br.BRGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "GRP_A")).getTable("SYS_BM_GRP").getRowCount());

		br.BRGrp_Upd("admin", input("SYS_BM_GRP", "SBG_NAME_OLD", "GRP_A", "SBG_NAME_NEW", "GRP_B"));
		assertTrue(br.BRGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "GRP_A")).getTable("SYS_BM_GRP").isEmpty());

		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_B"));
		// After the delete, the group name no longer exists, so a second delete is refused.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_B")));
	}

	@Test
	void componentAddReadChangeMoveOwnerDelete() throws Exception {
		SysManager sys = new SysManager("0");
		// A second user is needed as the new owner. The finally block removes that user even when
		// an assertion fails.
		sys.User_Ins("admin", input("SYS_USER", "SU_ID", "brdev", "SU_PASS", "p", "SU_NAME", "BR developer"));
		try {
			String comId = component("ComA", "GRP_C");
			assertEquals("ComA", br.BRCom_Sel(input("SYS_BM_OBJ", "SBO_ID", comId)).getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));
			assertEquals(comId, br.BRCom_SelById2(input("SYS_BM_OBJ", "SBO_ID2", "ComA")).getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID"));
			assertEquals(1, br.BRCom_SelForAsset(input("DEPLOY_ID", "COM_ID", comId)).getTable("SYS_BM_OBJ").getRowCount());

			assertEquals("first", info(br.BRCom_Upd("admin", input("SYS_BM_OBJ", "SBO_ID", comId, "SBO_NAME", "first", "SBO_TYPE", "", "SBO_DESC", "d"))).getString("COM_NAME"));
			assertEquals("second", info(br.BRCom_ChangeName("admin", input("SYS_BM_OBJ", "SBO_ID", comId, "SBO_NAME_NEW", "second"))).getString("COM_NAME"));
			assertEquals("ComB", info(br.BRCom_ChangeId("admin", input("SYS_BM_OBJ", "SBO_ID", comId, "SBO_ID2_NEW", "ComB"))).getString("COM_ID2"));
			assertEquals("GRP_D", info(br.BRCom_MoveToAnGrp("admin", input("SYS_BM_OBJ", "SBO_ID", comId, "SBG_NAME", "GRP_D"))).getString("GRP_NAME"));

			DataSet owned = br.BRCom_ChangeOwner("admin", input("SYS_BM_OBJ", "SBO_ID", comId, "SBG_NAME", "GRP_C", "SU_ID", "brdev"));
			assertEquals("brdev", info(owned).getString("COM_SU_ID"));
			// After the owner change, the component appears in admin's list of other users'
			// components.
			assertTrue(br.BRCom_SelAnotherUserComponentList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_BM_OBJ").containValue("_COMPONENT_", comId));
			// Admin no longer owns the component, so admin's delete is refused, while the new
			// owner's delete on the next line succeeds.
			assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId)));

			br.BRCom_Del("brdev", input("SYS_BM_OBJ", "SBO_ID", comId));
			assertTrue(br.BRCom_Sel(input("SYS_BM_OBJ", "SBO_ID", comId)).getTable("SYS_BM_OBJ").isEmpty());

			String assetId = "ComAsset_1";
			// The asset insert keeps the given SBO_ID "ComAsset_1" instead of generating one.
			br.BRCom_InsForAsset("admin", input("SYS_BM_OBJ", "SBO_ID", assetId, "SBO_ID2", "ComAsset", "SBG_NAME", "GRP_C", "SBO_NAME", "", "SBO_TYPE", "", "SBO_DESC", ""));
			br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", assetId));
			// GRP_C was emptied when the component moved to GRP_D, so both groups can now be
			// deleted.
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_C"));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_D"));
		} finally {
			sys.User_Del("admin", input("SYS_USER", "SU_ID", "brdev"));
		}
	}

	@Test
	void duplicateIdsAndMissingTablesAreRefused() throws Exception {
		String comId = component("ComDup", "GRP_DUP");
		br.BRGrp_Ins("admin", input("SYS_BM_GRP", "SBG_NAME", "GRP_DUP2"));
		try {
			// "grp_dup" differs from "GRP_DUP" only in case, and the rename is still refused, so
			// the check ignores case; the component id "comdup" below shows the same.
			assertFails(MsgTbl.ERR_GRUP_DUPLICATED, () -> br.BRGrp_Upd("admin", input("SYS_BM_GRP", "SBG_NAME_OLD", "GRP_DUP2", "SBG_NAME_NEW", "grp_dup")));
			// GRP_DUP still holds ComDup, so the group delete is refused.
			assertFails(MsgTbl.ERR_GRUP_DEL_FAIL, () -> br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_DUP")));
			assertFails(MsgTbl.ERR_COMP_ID_DUPLICATED_BR, () -> component("comdup", "GRP_DUP"));

			String sbaId = service(comId, "DupFlow");
			assertFails(MsgTbl.ERR_SERV_ID_DUPLICATED_BR, () -> service(comId, "DupFlow"));

			DataSet noLinks = flow(comId, "", "OtherFlow", "", EXPR);
			// Without the step-link table the flow is incomplete and is refused as invalid input.
			// The group insert below is refused because its table is named SYS_BM_OBJ instead of
			// SYS_BM_GRP.
			noLinks.removeTable("SYS_BM_NXT");
			assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> br.BRMet_Ins("admin", noLinks));
			assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> br.BRGrp_Ins("admin", input("SYS_BM_OBJ", "SBG_NAME", "X")));

			br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		} finally {
			br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_DUP"));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_DUP2"));
		}
	}

	// ---- services, compile on save

	@Test
	void serviceAddCompileReadUpdateRenameDelete() throws Exception {
		String comId = component("ComSvc", "GRP_SVC");
		String sbaId = service(comId, "SvcFlow");
		assertTrue(sbaId.startsWith("SvcFlow_"), sbaId);

		DataRow act = stored(sbaId);
		// A new service is stored with status "C" and compiled at once.
		assertEquals("C", act.getString("SBA_STAT"));
		// EXPR is the third step of STRT -> DATA -> EXPR -> ENDD, so the class named after the
		// service has the method sbaId + "_3".
		assertNotNull(compiled(sbaId, act.getBytes("SBA_ASSY")).getMethod(sbaId + "_3"));

		DataSet sel = br.BRMet_Sel(input("SYS_BM_ACT", "SBA_ID", sbaId));
		// BRMet_Sel blanks the assembly but returns the 4 steps and the 3 links that chain them.
		assertNull(sel.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_ASSY"));
		assertEquals(4, sel.getTable("SYS_BM_CMD").getRowCount());
		assertEquals(3, sel.getTable("SYS_BM_NXT").getRowCount());
		assertEquals(sbaId, br.BRMet_SelById2(input("SYS_BM_ACT", "SBA_ID2", "SvcFlow")).getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
		// The DATA step makes the DA service a callee. No flow calls this one, so the caller list
		// is empty.
		assertEquals(DA_ID, br.BRMet_SelCallee(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
		assertTrue(br.BRMet_SelCaller(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_BM_ACT").isEmpty());

		// a new step body is compiled on update
		DataSet upd = flow(comId, sbaId, "SvcFlow", "updated", "OUT_DATA.addRow().setString(\"R\", \"x\"); DebugPrint(\"x\");");
		assertEquals("updated", info(br.BRMet_Upd("admin", upd)).getString("NAME"));
		// Compares the bytes read before the update with the stored ones, to show the new body was
		// compiled.
		assertFalse(Arrays.equals(act.getBytes("SBA_ASSY"), stored(sbaId).getBytes("SBA_ASSY")));

		assertEquals("renamed", info(br.BRMet_ChangeName("admin", input("SYS_BM_ACT", "SBA_ID", sbaId, "SBA_NAME_NEW", "renamed"))).getString("NAME"));
		// Only SBA_ID2 changes; the later calls still use the same sbaId.
		assertEquals("SvcFlow2", info(br.BRMet_ChangeId("admin", input("SYS_BM_ACT", "SBA_ID", sbaId, "SBA_ID2_NEW", "SvcFlow2"))).getString("ID2"));

		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		assertTrue(br.BRMet_Sel(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_BM_ACT").isEmpty());
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_SVC"));
	}

	@Test
	void aFlowThatDoesNotCompileOrCallsAnInactiveServiceIsRefused() throws Exception {
		String comId = component("ComBad", "GRP_BAD");
		try {
			// The body names a table the flow does not declare, so compiling fails and the insert
			// is refused.
			assertFails(MsgTbl.ERR_METH_BR_VAL_FAIL, () -> br.BRMet_Ins("admin", flow(comId, "", "BadFlow", "", "NO_SUCH_TABLE.addRow();")));
			DataSet inactive = flow(comId, "", "BadFlow", "", EXPR);
			// Row index 1 is the DATA step. Pointing it at a DA id that does not exist gives a
			// message counting from 1, hence "step 2".
			inactive.getTable("SYS_BM_CMD").getRow(1).setString("SBC_MTHD", "NoSuchDa");
			ModelingServerException e = assertThrows(ModelingServerException.class, () -> br.BRMet_Ins("admin", inactive));
			assertTrue(e.getMessage().contains("The step 2 does not exist or is not activated."), e.getMessage());
		} finally {
			br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_BAD"));
		}
	}

	@Test
	void serviceCopyMoveAndAssetInsert() throws Exception {
		String comId = component("ComCopy", "GRP_COPY");
		String otherId = component("ComCopy2", "GRP_COPY");
		String sbaId = service(comId, "CopyFlow");
		// One test case is stored on the original, and the copy is expected to carry it.
		br.BRTest_Ins("admin", full("SYS_BM_TEST", "SBA_ID", sbaId, "SBT_DESC", "case"));

		String copyId = info(br.BRMet_Copy("admin", input("SYS_BM_ACT", "SBA_ID", sbaId, "SBO_ID", comId, "SBA_ID2_NEW", "CopyFlow2"))).getString("ID");
		DataRow copy = stored(copyId);
		// The copy gets its own id, compiled under that name, and SBA_ORGN records the service it
		// came from.
		assertEquals(sbaId, copy.getString("SBA_ORGN"));
		assertNotNull(compiled(copyId, copy.getBytes("SBA_ASSY")).getMethod(copyId + "_3"));
		assertEquals(1, br.BRTest_Sel(input("SYS_BM_TEST", "SBA_ID", copyId)).getTable("SYS_BM_TEST").getRowCount());

		assertEquals(otherId, info(br.BRMet_MoveToAnotherComponent("admin", input("SYS_BM_ACT", "SBA_ID", copyId, "SBO_ID", otherId))).getString("COM_ID"));

		// an asset import keeps the given id and takes no compile
		DataSet asset = flow(otherId, "AssetFlow_1", "AssetFlow", "asset", EXPR);
		// The given status and SBA_ID are kept as they are.
		asset.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "C");
		assertEquals("AssetFlow_1", info(br.BRMet_InsForAsset("admin", asset)).getString("ID"));
		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", "AssetFlow_1"));

		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", copyId));
		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", otherId));
		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_COPY"));
	}

	// ---- code check

	@Test
	void codeCheckCompilesOneStep() throws Exception {
		SysManager sys = new SysManager("0");
		RawManager raw = new RawManager();
		String[] tables = { "IN_DATA", "OUT_DATA" };
		// An empty result means the step compiled. The table names are those the body may use, and
		// a failing body's message names the unknown identifier.
		assertEquals("", raw.CheckCode("ChkFlow", 3, EXPR, "EXPR", null, null, null, null, tables, sys.AppLib_CreateClassPath(), sys.AppLib_CreateImportStatement()));
		String msg = raw.CheckCode("ChkFlow", 3, "NO_SUCH_TABLE.addRow();", "EXPR", null, null, null, null, tables, sys.AppLib_CreateClassPath(), sys.AppLib_CreateImportStatement());
		assertTrue(msg.contains("NO_SUCH_TABLE"), msg);
	}

	// ---- lifecycle

	@Test
	void activateRegisterModifyApplyRollbackDeactivate() throws Exception {
		String comId = component("ComLife", "GRP_LIFE");
		String sbaId = service(comId, "LifeFlow");
		// History entries are files under BIZACTOR_HOME/History/BR/<sbaId>, named with a
		// five-digit number, "_" and the id.
		Path hist = Path.of(System.getProperty("BIZACTOR_HOME"), "History", "BR", sbaId);

		// the test policy wants a passed unit test first
		assertFails(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST, () -> br.BRMet_Activate("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), cm(""))));
		// Before activation, the step-enable check refuses the service.
		assertFails(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED, () -> br.BRMet_ChkStepEnable(input("SYS_BM_ACT", "SBA_ID", sbaId)));
		// Records a passed result (SBT_RLT "Y") with an empty case number, which is what
		// activation then accepts.
		br.BRMet_UTest("admin", input("BR_TEST", "SBA_ID", sbaId, "SBT_RLT", "Y", "SBT_SEQ", ""));
		assertEquals("A", info(br.BRMet_Activate("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), cm("v1")))).getString("STAT"));
		// Activation writes history entry 00001.
		assertTrue(Files.exists(hist.resolve("00001_" + sbaId)));
		br.BRMet_ChkStepEnable(input("SYS_BM_ACT", "SBA_ID", sbaId));

		assertEquals("Y", info(br.BRMet_RegisterInBS("admin", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("SVC"));
		assertEquals("N", info(br.BRMet_UnregisterFromBS("admin", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("SVC"));

		// modify makes an M copy beside the active row; cancel drops it
		DataSet changed = flow(comId, sbaId, "LifeFlow", "changed", EXPR);
		// IS_CHANGED is "F" because only the name differs, not the inputs or outputs.
		assertEquals("F", br.BRMet_ModifyChkInOutParaChg("admin", changed).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		// SRC is the id of the new "M" copy; the active row stays as it is.
		String modId = info(br.BRMet_Modify("admin", changed)).getString("SRC");
		assertEquals("M", stored(modId).getString("SBA_STAT"));
		assertFails(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD, () -> br.BRMet_Modify("admin", flow(comId, sbaId, "LifeFlow", "again", EXPR)));
		br.BRMet_CancelModification("admin", input("SYS_BM_ACT", "SBA_ID", modId));
		// Cancelling deletes the copy and clears SBA_MOD on the active row.
		assertNull(stored(sbaId).getString("SBA_MOD"));

		// modify, test and apply: the active row takes the change and a second history entry
		String modId2 = info(br.BRMet_Modify("admin", flow(comId, sbaId, "LifeFlow", "changed", EXPR))).getString("SRC");
		// The passed test is recorded against the copy's id, not the active id.
		br.BRMet_UTest("admin", input("BR_TEST", "SBA_ID", modId2, "SBT_RLT", "Y", "SBT_SEQ", ""));
		assertEquals("F", br.BRMet_ApplyModificationChkInOutParaChg("admin", input("SYS_BM_ACT", "SBA_ID", modId2)).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		DataRow applied = info(br.BRMet_ApplyModification("admin", and(input("SYS_BM_ACT", "SBA_ID", modId2), cm("v2"))));
		// Applying writes the change into the active id, so the result has sbaId, the new name and
		// status "A"; it is then recompiled.
		assertEquals(sbaId, applied.getString("ID"));
		assertEquals("changed", applied.getString("NAME"));
		assertEquals("A", applied.getString("STAT"));
		assertNotNull(compiled(sbaId, stored(sbaId).getBytes("SBA_ASSY")).getMethod(sbaId + "_3"));

		// history: list, tag, read an entry, roll back to the first
		DataTable cms = br.BRMet_SelHistoryList(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_BM_ACT_CM");
		// The list is newest first: entry 00002 from the apply is at row 0.
		assertEquals("00002", cms.getRow(0).getString("CM_NO"));
		assertEquals("v2", cms.getRow(0).getString("CM_TAG"));
		// Tagging entry 00002, the latest, also sets SBA_TAG on the active service row.
		DataSet tagged = br.BRMet_UpdTag("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), input("CM", "CM_NO", "00002", "CM_TAG", "release")));
		assertEquals("release", tagged.getTable("SYS_BM_ACT").getRow(0).getString("SBA_TAG"));
		assertEquals("release", br.BRMet_Sel(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_BM_ACT").getRow(0).getString("SBA_TAG"));
		assertEquals(sbaId, br.BRMet_Sel_CM(input("SYS_BM_ACT_CM", "SBA_ID", sbaId, "CM_NO", "00001")).getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

		// Rolling back to 00001 restores the first name "LifeFlow" and adds entry 00003, tagged
		// ROLLBACK, at the top.
		DataRow rolledBack = info(br.BRMet_Rollback("admin", input("SYS_BM_ACT", "SBA_ID", sbaId, "CM_NO", "00001", "CM_TAG", "v1")));
		assertEquals("LifeFlow", rolledBack.getString("NAME"));
		assertEquals("ROLLBACK", br.BRMet_SelHistoryList(input("SYS_BM_ACT", "SBA_ID", sbaId)).getTable("SYS_BM_ACT_CM").getRow(0).getString("CM_TAG"));

		assertEquals("C", info(br.BRMet_Deactivate("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), cm("")))).getString("STAT"));
		// Entries so far: 00001 activate, 00002 apply, 00003 rollback, and deactivate makes 00004.
		assertTrue(Files.exists(hist.resolve("00004_" + sbaId)));

		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		// Deleting the service also deletes its whole history directory.
		assertFalse(Files.exists(hist));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_LIFE"));
	}

	@Test
	void anActiveServiceCannotBeChangedDeletedOrItsComponentRemoved() throws Exception {
		String comId = component("ComAct", "GRP_ACT");
		String sbaId = service(comId, "ActFlow");
		// Activation needs a passed unit test first.
		br.BRMet_UTest("admin", input("BR_TEST", "SBA_ID", sbaId, "SBT_RLT", "Y", "SBT_SEQ", ""));
		br.BRMet_Activate("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), cm("")));

		assertFails(MsgTbl.ERR_METH_UPD_FAIL_STAT, () -> br.BRMet_Upd("admin", flow(comId, sbaId, "ActFlow", "x", EXPR)));
		assertFails(MsgTbl.ERR_METH_DEL_FAIL_STAT, () -> br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId)));
		assertFails(MsgTbl.ERR_COMP_DEL_FAIL, () -> br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId)));

		br.BRMet_Deactivate("admin", and(input("SYS_BM_ACT", "SBA_ID", sbaId), cm("")));
		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_ACT"));
	}

	@Test
	void aServiceOfAnotherUserOrCheckedOutByAnotherIsRefused() throws Exception {
		SysManager sys = new SysManager("0");
		// Snapshot of all policies, restored in the finally block so the other tests see the
		// policy unchanged.
		DataSet policies = sys.Policy_SelAll();
		String comId = component("ComLock", "GRP_LOCK");
		String sbaId = service(comId, "LockFlow");
		try {
			// The caller is not the owner, so the update is refused.
			assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> br.BRMet_Upd("brother", flow(comId, sbaId, "LockFlow", "x", EXPR)));
			// Check-out is refused while USE_CHECKINOUT is off.
			assertFails(MsgTbl.ERR_USE_CHECKINOUT_DISABLED, () -> br.BRMet_CheckOut("admin", input("SYS_BM_ACT", "SBA_ID", sbaId)));

			DataSet checkInOut = policies.copy();
			DataTable rows = checkInOut.getTable("SYS_POLICY");
			// Switches USE_CHECKINOUT to "Y" on a copy. ReloadPolicy below makes the new value
			// take effect.
			rows.getRow(rows.containValueRowIdx("SP_NAME", "USE_CHECKINOUT")).setString("SP_VAL", "Y");
			sys.Policy_UpdAll("admin", checkInOut);
			sys.ReloadPolicy();

			// with check-in/out only the holder of the lock may change a service
			assertFails(MsgTbl.ERR_NOT_CHECKOUT, () -> br.BRMet_Upd("admin", flow(comId, sbaId, "LockFlow", "x", EXPR)));
			assertEquals("brother", info(br.BRMet_CheckOut("brother", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("LOCK"));
			assertFails(MsgTbl.ERR_NOT_CHECKOUT, () -> br.BRMet_Upd("admin", flow(comId, sbaId, "LockFlow", "x", EXPR)));
			// A second check-out while another user holds the lock does not fail; it returns the
			// current holder.
			assertEquals("brother", info(br.BRMet_CheckOut("admin", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("LOCK"));
			br.BRMet_CheckIn("brother", input("SYS_BM_ACT", "SBA_ID", sbaId));

			assertEquals("admin", info(br.BRMet_CheckOut("admin", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("LOCK"));
			assertEquals("x", info(br.BRMet_Upd("admin", flow(comId, sbaId, "LockFlow", "x", EXPR))).getString("NAME"));
			// Check-in clears LOCK.
			assertNull(info(br.BRMet_CheckIn("admin", input("SYS_BM_ACT", "SBA_ID", sbaId))).getString("LOCK"));
		} finally {
			// Restores the policy before cleanup, so the delete runs with check-in/out off.
			sys.Policy_UpdAll("admin", policies);
			sys.ReloadPolicy();
			br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
			br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
			br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_LOCK"));
		}
	}

	// ---- unit-test cases

	@Test
	void brTestCaseAddReadUpdateDelete() throws Exception {
		String comId = component("ComTest", "GRP_TEST");
		String sbaId = service(comId, "TestFlow");

		DataRow added = br.BRTest_Ins("admin", full("SYS_BM_TEST", "SBA_ID", sbaId, "SBT_DESC", "case 1", "SBT_DATA", "<x/>")).getTable("SYS_BM_TEST").getRow(0);
		// The first case gets SBT_SEQ 1, and SU_ID is taken from the calling user.
		assertEquals(1, added.getInt("SBT_SEQ"));
		assertEquals("admin", added.getString("SU_ID"));
		// The update finds the case by SBA_ID and SBT_SEQ. Here the number is an int, while Sel
		// and Del pass "1" as a String.
		br.BRTest_Upd("admin", full("SYS_BM_TEST", "SBA_ID", sbaId, "SBT_SEQ", 1, "SBT_DESC", "case one", "SBT_RLT", "Y"));
		assertEquals("case one", br.BRTest_Sel(input("SYS_BM_TEST", "SBA_ID", sbaId, "SBT_SEQ", "1")).getTable("SYS_BM_TEST").getRow(0).getString("SBT_DESC"));
		br.BRTest_Del("admin", input("SYS_BM_TEST", "SBA_ID", sbaId, "SBT_SEQ", "1"));
		assertTrue(br.BRTest_Sel(input("SYS_BM_TEST", "SBA_ID", sbaId)).getTable("SYS_BM_TEST").isEmpty());

		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", sbaId));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", comId));
		br.BRGrp_Del(input("SYS_BM_GRP", "SBG_NAME", "GRP_TEST"));
	}

	@Test
	void daTestCaseAddReadUpdateDelete() throws Exception {
		DAManager da = new DAManager("0");
		// The DA test cases belong to the DA service inserted in @BeforeAll, and the first one
		// gets SDT_SEQ 1.
		assertEquals(1, da.DATest_Ins("admin", full("SYS_DM_TEST", "SDA_ID", DA_ID, "SDT_DESC", "case 1")).getTable("SYS_DM_TEST").getRow(0).getInt("SDT_SEQ"));
		da.DATest_Upd("admin", full("SYS_DM_TEST", "SDA_ID", DA_ID, "SDT_SEQ", 1, "SDT_DESC", "case one"));
		assertEquals("case one", da.DATest_Sel(input("SYS_DM_TEST", "SDA_ID", DA_ID)).getTable("SYS_DM_TEST").getRow(0).getString("SDT_DESC"));
		da.DATest_Del("admin", input("SYS_DM_TEST", "SDA_ID", DA_ID, "SDT_SEQ", "1"));
		assertTrue(da.DATest_Sel(input("SYS_DM_TEST", "SDA_ID", DA_ID)).getTable("SYS_DM_TEST").isEmpty());
	}

	@Test
	void saTestCaseAddReadUpdateDelete() throws Exception {
		SAManager sa = new SAManager("0");
		assertEquals(1, sa.SATest_Ins("admin", full("SYS_OM_TEST", "SOA_ID", SA_ID, "SOT_DESC", "case 1")).getTable("SYS_OM_TEST").getRow(0).getInt("SOT_SEQ"));
		sa.SATest_Upd("admin", full("SYS_OM_TEST", "SOA_ID", SA_ID, "SOT_SEQ", 1, "SOT_DESC", "case one"));
		assertEquals("case one", sa.SATest_Sel(input("SYS_OM_TEST", "SOA_ID", SA_ID)).getTable("SYS_OM_TEST").getRow(0).getString("SOT_DESC"));
		sa.SATest_Del("admin", input("SYS_OM_TEST", "SOA_ID", SA_ID, "SOT_SEQ", "1"));
		assertTrue(sa.SATest_Sel(input("SYS_OM_TEST", "SOA_ID", SA_ID)).getTable("SYS_OM_TEST").isEmpty());
		// The input table is named SYS_DM_TEST instead of SYS_OM_TEST, so the insert is refused as
		// invalid input.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sa.SATest_Ins("admin", input("SYS_DM_TEST", "SOA_ID", SA_ID)));
	}
}
