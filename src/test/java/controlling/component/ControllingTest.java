/*
 * Tests the controlling managers against one shared repository, in the order
 * ControlServer.executeService would call them. services builds, before all tests, the BR, DA and
 * SA services the deploys copy, and keeps the BR ids in static fields; removeServices deletes them
 * and every row the tests add. The helpers build the input tables the client sends: deploy_sel
 * keys, deploy_ins rows under another id, target history reads and rollback inputs. assertFails
 * reads the error code from whichever server exception a refused call throws. Deploy tests each
 * write "_T" copies and remove the service copy again by rolling back its first deploy.
 */
package controlling.component;

import static modeling.component.ServiceFixture.EXPR;
import static modeling.component.ServiceFixture.and;
import static modeling.component.ServiceFixture.columns;
import static modeling.component.ServiceFixture.input;
import static modeling.component.ServiceFixture.row;
import static modeling.component.ServiceFixture.schema;
import static org.junit.jupiter.api.Assertions.*;

import controlling.common.ControllingServerException;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;

import modeling.common.ModelingServerException;
import modeling.common.Msg;
import modeling.common.MsgTbl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import repository.TestRepository;

/**
 * The controlling jobs (error catalogue, deploy lists and targets, deploy read and write, deploy
 * history, rollback and history tag), called as ControlServer.executeService calls the managers
 * ("admin" is the session's SU_ID, appName "0"; no test or running server is configured, so the
 * case bodies skip their calls to them). The repository holds an active BR flow service, made and
 * activated through the modeling managers, and active DA and SA services imported as assets. A
 * deploy from the master to the target writes the deployed rows into the same repository; a
 * service new to the target is the master's service under another id.
 */
class ControllingTest {

	/**
	 * removeServices deletes groups by these names as LIKE prefixes, which also catches the "_NEW"
	 * groups the deploy tests add.
	 */
	private static final String BR_GRP = "CTL_BR", DA_GRP = "CTL_DA", SA_GRP = "CTL_SA";
	/**
	 * Fixed ids for the imported DA and SA parts; cleanup deletes components by these ids as LIKE
	 * prefixes, which also catches the "_T" copies.
	 */
	private static final String DA_COM = "CtlDaEnt_1", DA_ID = "CtlDaSvc_1", SA_COM = "CtlSaCls_1", SA_ID = "CtlSaSvc_1";

	/**
	 * The BR component and service ids the repository assigns on insert; set in services and read
	 * by the tests and by removeServices.
	 */
	private static String brCom, brId;

	/**
	 * JUnit by default makes one test instance per test method, so each test gets its own
	 * SysManager for appName "0".
	 */
	private final SysManager sys = new SysManager("0");

	@BeforeAll
	static void services() throws Exception {
		// Must come before any manager call, as every manager below reads and writes this
		// repository.
		TestRepository.start();
		// as ModelServer's licence check does before the first service
		new modeling.component.SysManager("0").SetSharedPropertyForPolicy();

		modeling.component.BRManager br = new modeling.component.BRManager("0");
		// BRCom_Ins returns the new component's COM_ID in the first SYS_METH_INFO row; "CtlCom" is
		// given as its SBO_ID2.
		brCom = br.BRCom_Ins("admin", input("SYS_BM_OBJ", "SBO_ID2", "CtlCom", "SBG_NAME", BR_GRP, "SBO_NAME", "CtlCom", "SBO_TYPE", "", "SBO_DESC", ""))
				.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		// The service's repository id comes back in the ID column of the first SYS_METH_INFO row.
		brId = br.BRMet_Ins("admin", flow(brCom)).getTable("SYS_METH_INFO").getRow(0).getString("ID");
		DataSet test = new DataSet();
		// One test case, so each later deploy_sel with TD_YN "true" returns exactly one
		// SYS_BM_TEST row.
		row(test.addTable(columns("SYS_BM_TEST", "SELECT * FROM SYS_BM_TEST")), "SBA_ID", brId, "SBT_DESC", "case");
		br.BRTest_Ins("admin", test);
		// Records a passing result (SBT_RLT "Y") for the case before the service is activated.
		br.BRMet_UTest("admin", input("BR_TEST", "SBA_ID", brId, "SBT_RLT", "Y", "SBT_SEQ", ""));
		// Activation with tag "v1" is what historyTagAndServicesByTag looks up, and the read in
		// brDeployReadWriteHistoryAndRollback finds its history entry as CM_NO "00001".
		br.BRMet_Activate("admin", and(input("SYS_BM_ACT", "SBA_ID", brId), input("CM", "CM_TAG", "v1", "CM_DESC", "by test")));

		// The entity names the server CTL_DB, a name removeServices deletes from SYS_SERV
		// afterwards.
		DataSet ent = input("SYS_DM_ENT", "SDE_ID", DA_COM, "SDE_ID2", "CtlDaEnt", "SDG_NAME", DA_GRP, "SS_NAME", "CTL_DB", "SDE_TYPE", "POST",
				"SDE_TYPE2", "NONE", "SDE_NAME", "CtlDaEnt", "SDE_DESC", "", "SDE_CONN", "", "SDE_CON2", "");
		ent.addTable(columns("SYS_DM_OBJ", "SELECT * FROM SYS_DM_OBJ"));
		new modeling.component.DAManager("0").DACom_InsForAsset("admin", ent);
		DataSet da = new DataSet();
		// The join gives SYS_DM_ACT's columns plus SDA_DATA; the service goes in already active
		// (SDA_STAT "A") with the current time as its stamp.
		row(da.addTable(columns("SYS_DM_ACT", "SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A, SYS_DM_ACT_EXT B")), "SDA_ID", DA_ID, "SDA_ID2", "CtlDaSvc",
				"SDE_ID", DA_COM, "SDA_NAME", "CtlDaSvc", "SDA_STAT", "A", "SDA_SVC", "N", "SDA_STMP", new Timestamp(System.currentTimeMillis()));
		da.addTable(columns("SYS_DM_CMD", "SELECT * FROM SYS_DM_CMD"));
		row(da.addTable(columns("SYS_DM_TEST", "SELECT * FROM SYS_DM_TEST")), "SDA_ID", DA_ID, "SDT_DESC", "case");
		new modeling.component.DAManager("0").DAMet_InsForAsset("admin", da);

		DataSet cls = new DataSet();
		row(cls.addTable(columns("SYS_OM_CLS", "SELECT * FROM SYS_OM_CLS")), "SOC_ID", SA_COM, "SOC_ID2", "CtlSaCls", "SOG_NAME", SA_GRP,
				"SOC_PATH", "/nowhere/ctl-sa.jar", "SOC_NAME", "CtlSaCls");
		new modeling.component.SAManager("0").SACom_InsForAsset("admin", cls);
		DataSet sa = new DataSet();
		row(sa.addTable(columns("SYS_OM_ACT", "SELECT * FROM SYS_OM_ACT")), "SOA_ID", SA_ID, "SOA_ID2", "CtlSaSvc", "SOC_ID", SA_COM,
				"SOA_NAME", "CtlSaSvc", "SOA_STAT", "A", "SOA_SVC", "N", "SOA_STMP", new Timestamp(System.currentTimeMillis()));
		row(sa.addTable(columns("SYS_OM_TEST", "SELECT * FROM SYS_OM_TEST")), "SOA_ID", SA_ID, "SOT_DESC", "case");
		new modeling.component.SAManager("0").SAMet_InsForAsset("admin", sa);
	}

	/**
	 * Deactivates before deleting, then removes the BR component; the SQL list then clears the
	 * "_T" BR component, the prefix-matched groups and components, the DA and SA rows and the
	 * error number 99001 added by errorDeployReadAndWrite.
	 */
	@AfterAll
	static void removeServices() throws Exception {
		modeling.component.BRManager br = new modeling.component.BRManager("0");
		br.BRMet_Deactivate("admin", and(input("SYS_BM_ACT", "SBA_ID", brId), input("CM", "CM_TAG", "", "CM_DESC", "")));
		br.BRMet_Del("admin", input("SYS_BM_ACT", "SBA_ID", brId));
		br.BRCom_Del("admin", input("SYS_BM_OBJ", "SBO_ID", brCom));
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			for (String sql : new String[] { "DELETE FROM SYS_BM_OBJ WHERE SBO_ID = '" + brCom + "_T'", "DELETE FROM SYS_BM_GRP WHERE SBG_NAME LIKE 'CTL_BR%'",
					"DELETE FROM SYS_DM_ACT WHERE SDA_ID = '" + DA_ID + "'", "DELETE FROM SYS_DM_ACT_EXT WHERE SDA_ID = '" + DA_ID + "'",
					"DELETE FROM SYS_DM_TEST WHERE SDA_ID = '" + DA_ID + "'", "DELETE FROM SYS_OM_TEST WHERE SOA_ID = '" + SA_ID + "'",
					"DELETE FROM SYS_DM_ENT WHERE SDE_ID LIKE '" + DA_COM + "%'",
					"DELETE FROM SYS_DM_GRP WHERE SDG_NAME LIKE 'CTL_DA%'", "DELETE FROM SYS_SERV WHERE SS_NAME = 'CTL_DB'",
					"DELETE FROM SYS_OM_ACT WHERE SOA_ID = '" + SA_ID + "'", "DELETE FROM SYS_OM_CLS WHERE SOC_ID LIKE '" + SA_COM + "%'",
					"DELETE FROM SYS_OM_GRP WHERE SOG_NAME LIKE 'CTL_SA%'", "DELETE FROM SYS_ERR WHERE SE_NUM = 99001" })
				st.execute(sql);
		}
	}

	// ---- helpers

	/** The tables the client sends for a flow STRT(1) -> EXPR(2) -> ENDD(3). */
	private static DataSet flow(String comId) throws Exception {
		DataSet ds = new DataSet();
		// The join gives SYS_BM_ACT's columns plus SBA_DATA and SBA_ASSY; SBA_UPCHK is added on
		// top as a column the query does not give.
		DataTable act = ds.addTable(columns("SYS_BM_ACT", "SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A, SYS_BM_ACT_EXT B"));
		act.addColumn("SBA_UPCHK");
		// SBA_ID is left empty for the repository to assign; SBA_DATA declares IN_DATA with column
		// A and OUT_DATA with column R, matching SBA_RQST and SBA_RSLT.
		row(act, "SBA_ID", "", "SBA_ID2", "CtlFlow", "SBA_NAME", "CtlFlow", "SBO_ID", comId, "SU_ID", "admin", "SBA_LANG", "JAVA",
				"SBA_RQST", "IN_DATA", "SBA_RSLT", "OUT_DATA", "SBA_DATA", schema("IN_DATA", "A", "OUT_DATA", "R"), "SBA_UPCHK", "F");
		for (String t : new String[] { "SYS_BM_ACT_DISP", "SYS_BM_CMD", "SYS_BM_CMD_DISP", "SYS_BM_PRE", "SYS_BM_PRE_MAPP", "SYS_BM_POS",
				"SYS_BM_POS_MAPP", "SYS_BM_NXT", "SYS_BM_NXT_DISP" })
			ds.addTable(columns(t, "SELECT * FROM " + t));
		row(ds.getTable("SYS_BM_ACT_DISP"), "SBA_ID", "", "SBAD_GRID", "20", "SBAD_RATE", "100");
		String[] steps = { "STRT", "EXPR", "ENDD" };
		// Each step num gets a command row and a display row; only step 2, the EXPR step, has raw
		// text.
		for (int num = 1; num <= 3; num++) {
			row(ds.getTable("SYS_BM_CMD"), "SBA_ID", "", "SBC_NUM", num, "SBC_TYPE", steps[num - 1], "SBC_RAW", num == 2 ? EXPR : null);
			// Cells put all steps in one column, step 2 at "2,1".
			row(ds.getTable("SYS_BM_CMD_DISP"), "SBA_ID", "", "SBC_NUM", num, "SBCD_TYPE", steps[num - 1], "SBCD_CELL", num + ",1");
			// Links 1 to 2 and 2 to 3; step 3 has no next step, which ends the flow.
			if (num < 3) {
				row(ds.getTable("SYS_BM_NXT"), "SBA_ID", "", "SBC_NUM", num, "SBN_NUM", num + 1);
				row(ds.getTable("SYS_BM_NXT_DISP"), "SBA_ID", "", "SBC_NUM", num, "SBN_NUM", num + 1);
			}
		}
		return ds;
	}

	/** The DEPLOY_ID of a deploy_sel, with the services' test cases. */
	private static DataSet sel(String layer, String grp, String com, String id) {
		// TD_YN "true" asks the read to include the services' test cases.
		return input("DEPLOY_ID", "LAYER", layer, "GRP_NAME", grp, "COM_ID", com, "ID", id, "TD_YN", "true");
	}

	/** The rows read from the master with the DEPLOY_ID row the client adds for a deploy_ins. */
	private static DataSet deploy(DataSet rows, String layer, String grp, String com, String id, String hist) {
		// The deploy goes to "target1" in TARGET SERVER mode; hist is the deploy time, and the
		// target's history entries are later looked up by the day built from it.
		return and(rows, input("DEPLOY_ID", "LAYER", layer, "DEPLOY_MODE", "TARGET SERVER", "GRP_NAME", grp, "COM_ID", com, "COM_ID2", "", "ID", id,
				"ID2", "", "CM_HIST", hist, "SVR_INFO", "target1"));
	}

	/**
	 * The service rows of a deploy_sel as those of another service: idColumn set to id in every
	 * table that has it. The read's latest history entry (the *_ACT_CM table) is not sent, as the
	 * target's history read adds its own.
	 */
	private static DataSet as(DataSet rows, String idColumn, String id) {
		// Walks tables from last to first so removeTable(i) never shifts a table not yet visited:
		// with three tables, removing index 1 leaves index 0 unchanged.
		for (int i = rows.getTableCount() - 1; i >= 0; i--)
			if (rows.getTableName(i).endsWith("_ACT_CM"))
				rows.removeTable(i);
			else if (rows.getTable(i).isExistColumn(idColumn))
				for (DataRow r : rows.getTable(i).getRowArray())
					r.setString(idColumn, id);
		return rows;
	}

	/** The entries of a target's deploy history file, as deploy_selhistory lists them. */
	private DataTable slaveHistory(String day) throws Exception {
		// DEPY_MON is the first six characters of the day string, its year and month.
		return sys.deploySelectHistory("admin", input("DEPY_HIST", "SVR_TYPE", "Slave", "DEPY_MON", day.substring(0, 6), "DEPY_DAY", day))
				.getTable("DEPLOY_HISTORY");
	}

	/** The deploy_rollback input for one entry of a target's deploy history file. */
	private static DataSet rollback(String layer, DataRow entry, String day) {
		// CM_NO_PREV names the version a rollback restores; it is empty for a service's first
		// deploy.
		return and(input("DEPLOY_ROLLBACK", "LAYER", layer, "SVC_ID", entry.getString("SVC_ID"), "CM_NO", entry.getString("CM_NO"), "CM_NO_PREV",
				entry.getString("CM_NO_PREV")), input("DEPY_HIST", "DEPY_MON", day.substring(0, 6), "DEPY_DAY", day));
	}

	private static Path history(String layer, String id) {
		// The directory under BIZACTOR_HOME where a service's deploy history is kept, per layer
		// and service id.
		return Path.of(System.getProperty("BIZACTOR_HOME"), "History", layer, id);
	}

	private static void assertFails(Msg expected, Executable call) {
		// Either exception type is accepted, since the controlling managers can fail with modeling
		// errors such as permission or parameter checks.
		Exception e = assertThrows(Exception.class, call);
		Object code = e instanceof ControllingServerException ? ((ControllingServerException) e).data.get("CONTROLLING_SERVER_ERROR_CODE")
				: ((ModelingServerException) e).data.get("MODELING_SERVER_ERROR_CODE");
		// The stored code is compared as a string, and the message must begin with the catalogue
		// text.
		assertEquals(String.valueOf(expected.getCode()), code, e.getMessage());
		assertTrue(e.getMessage().startsWith(expected.getText()), e.getMessage());
	}

	// ---- error catalogue and deploy lists

	@Test
	void errorCatalogueAllOrByText() throws Exception {
		// With null input the whole catalogue is listed, which includes error -3.
		assertTrue(sys.selectError("admin", null).getTable("SYS_ERR").containValue("SE_NUM", "-3"));
		// A search by message text must find exactly one entry.
		DataTable found = sys.selectError("admin", input("ERRMSG_SEL", "MSG", "Command exception: a step")).getTable("SYS_ERR");
		assertEquals(1, found.getRowCount());
		assertEquals("SYS_COMMAND", found.getRow(0).getString("SE_CODE"));
		// '_' and '%' of the text are no wildcards
		assertTrue(sys.selectError("admin", input("ERRMSG_SEL", "MSG", "Command_exception")).getTable("SYS_ERR").isEmpty());
	}

	@Test
	void deployListsOfGroupsComponentsAndServices() throws Exception {
		DataTable groups = sys.selectGrpListForDeploy("admin").getTable("MET_LIST");
		for (String grp : new String[] { BR_GRP, DA_GRP, SA_GRP })
			assertTrue(groups.containValue("GRP_NAME", grp), grp);
		DataTable components = sys.selectComListForDeploy("admin").getTable("MET_LIST");
		for (String com : new String[] { brCom, DA_COM, SA_COM })
			assertTrue(components.containValue("COM_ID", com), com);

		DataTable services = sys.selectSvcListForDeploy("admin", null).getTable("MET_LIST");
		for (String id : new String[] { brId, DA_ID, SA_ID })
			assertTrue(services.containValue("ID", id), id);
		// the service count of each layer is the number of its deployable services
		for (DataRow cnt : sys.selectServiceCnt("admin", null).getTable("MET_LIST").getRowArray()) {
			// Counts the listed services whose LAYER matches this count row.
			int listed = 0;
			for (DataRow svc : services.getRowArray())
				listed += svc.getString("LAYER").equals(cnt.getString("LAYER")) ? 1 : 0;
			assertEquals(listed, cnt.getInt("SVC_CNT"), cnt.getString("LAYER"));
		}

		// by layer and group, and changed since a time
		DataTable da = sys.selectSvcListForDeploy("admin", input("DEPLOY_ID", "LAYER", "DA", "GRP_NAME", DA_GRP)).getTable("MET_LIST");
		assertEquals(1, da.getRowCount());
		assertEquals("CtlDaSvc", da.getRow(0).getString("ID2"));
		// A FROM time later than any service's stamp must give an empty list.
		assertTrue(sys.selectSvcListForDeploy("admin", input("DEPLOY_ID", "LAYER", "DA", "GRP_NAME", DA_GRP, "FROM", "29991231000000"))
				.getTable("MET_LIST").isEmpty());
	}

	// ---- deploy targets

	@Test
	void masterTargetAndTargetGroups() throws Exception {
		sys.insertMasterInfo("admin", input("TARGET", "SMS_NAME", "CtlMaster", "SMS_IP", "127.0.0.1", "SMS_PORT", "8080"));
		// the policy allows a single master
		assertFails(MsgTbl.ERR_REG_MAST_EXIST, () -> sys.insertMasterInfo("admin", input("TARGET", "SMS_NAME", "CtlMaster2", "SMS_IP", "127.0.0.1", "SMS_PORT", "8081")));
		// The target joins group CtlGroup through SMS_SYS.
		sys.insertTargetInfo("admin", input("TARGET", "SMS_NAME", "CtlTarget", "SMS_DESC", "first", "SMS_IP", "127.0.0.1", "SMS_PORT", "8082", "SMS_SYS", "CtlGroup"));
		// The update sends only SMS_DESC, and the read below shows the new text.
		sys.updateTargetInfo("admin", input("TARGET", "SMS_NAME", "CtlTarget", "SMS_DESC", "second"));
		DataSet groups = input("TARGETGROUP", "SMS_NAME", "CtlGroup", "SMS_DESC", "group");
		groups.getTable("TARGETGROUP").addRow().setString("SMS_NAME", "CtlGroup2");
		// saveTargetGroup stores the whole table; saving an empty table of the same schema later
		// removes both groups.
		sys.saveTargetGroup("admin", groups);

		DataSet info = sys.selectTargetInfo("admin");
		// The two saved groups, CtlGroup and CtlGroup2.
		assertEquals(2, info.getTable("SYS_MST_SYS").getRowCount());
		DataTable servers = info.getTable("SYS_MST_SRV");
		// SMS_AUTH tells the master ("M") from a target ("S").
		assertEquals("M", servers.getRow(servers.containValueRowIdx("SMS_NAME", "CtlMaster")).getString("SMS_AUTH"));
		DataRow target = servers.getRow(servers.containValueRowIdx("SMS_NAME", "CtlTarget"));
		assertEquals("S", target.getString("SMS_AUTH"));
		assertEquals("second", target.getString("SMS_DESC"));

		// a target is no master, and what is gone cannot be deleted again
		assertFails(MsgTbl.ERR_SERV_DEL_TARGET_FAIL, () -> sys.deleteMasterInfo("admin", input("TARGET", "SMS_NAME", "CtlTarget")));
		sys.deleteTargetInfo("admin", input("TARGET", "SMS_NAME", "CtlTarget"));
		assertFails(MsgTbl.ERR_SERV_DEL_TARGET_FAIL, () -> sys.deleteTargetInfo("admin", input("TARGET", "SMS_NAME", "CtlTarget")));
		sys.deleteMasterInfo("admin", input("TARGET", "SMS_NAME", "CtlMaster"));
		sys.saveTargetGroup("admin", groups.cloneSchema());
		info = sys.selectTargetInfo("admin");
		assertTrue(info.getTable("SYS_MST_SYS").isEmpty());
		assertTrue(info.getTable("SYS_MST_SRV").isEmpty());
	}

	// ---- deploy read and write, the target's history, rollback

	@Test
	void errorDeployReadAndWrite() throws Exception {
		// Error -3 is read for deploy with its full catalogue row.
		DataSet err = sys.selectErrorForDeploy("admin", input("DEPLOY_ID", "LAYER", "ALL", "SE_NUM", "-3"));
		assertEquals("SYS_COMMAND", err.getTable("SYS_ERR").getRow(0).getString("SE_CODE"));

		// an unknown number is added, a known one updated
		err.getTable("SYS_ERR").getRow(0).setInt("SE_NUM", 99001);
		// Adds to the same DataSet the DEPLOY_ID row naming 99001 as the number to write.
		and(err, input("DEPLOY_ID", "LAYER", "ALL", "DEPLOY_MODE", "TARGET SERVER", "SE_NUM", "99001"));
		sys.deployError("admin", err);
		err.getTable("SYS_ERR").getRow(0).setString("SE_DESC", "deployed again");
		// The second deploy of the same number must update the entry rather than add another.
		sys.deployError("admin", err);
		DataTable stored = sys.selectErrorForDeploy("admin", input("DEPLOY_ID", "LAYER", "ALL", "SE_NUM", "99001")).getTable("SYS_ERR");
		assertEquals("deployed again", stored.getRow(0).getString("SE_DESC"));
		// SE_CODE is kept from the copied -3 entry through both writes.
		assertEquals("SYS_COMMAND", stored.getRow(0).getString("SE_CODE"));
	}

	@Test
	void brDeployReadWriteHistoryAndRollback() throws Exception {
		// The controlling BRManager, not the modeling one used in services.
		BRManager br = new BRManager("0");
		DataSet grp = br.selectBRGrp("admin", sel("BR", BR_GRP, "", ""));
		DataSet com = br.selectBRCom("admin", sel("BR", BR_GRP, brCom, ""));
		DataSet met = br.selectBRMet("admin", sel("BR", BR_GRP, brCom, brId));
		assertEquals(1, grp.getTable("SYS_BM_GRP").getRowCount());
		assertEquals("CtlCom", com.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));
		assertEquals(3, met.getTable("SYS_BM_CMD").getRowCount());
		// The activation in services wrote the service's first history entry.
		assertEquals("00001", met.getTable("SYS_BM_ACT_CM").getRow(0).getString("CM_NO"));

		// a group and a component new to the target are added (the component's ID2 is another's,
		// so it takes _DUP), a known component is updated
		grp.getTable("SYS_BM_GRP").getRow(0).setString("SBG_NAME", BR_GRP + "_NEW");
		// insertBRGrp reports success as true.
		assertTrue(br.insertBRGrp("admin", deploy(grp, "BR", BR_GRP + "_NEW", "", "", "2024-05-01 10:00:00")));
		// as sets SBO_ID to brCom + "_T" in every table, so the target sees a component it does
		// not yet have.
		br.insertBRCom("admin", deploy(as(com, "SBO_ID", brCom + "_T"), "BR", BR_GRP, brCom + "_T", "", "2024-05-01 10:00:00"));
		DataSet added = br.selectBRCom("admin", sel("BR", BR_GRP, brCom + "_T", ""));
		assertEquals("CtlCom_DUP", added.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));
		added.getTable("SYS_BM_OBJ").getRow(0).setString("SBO_NAME", "deployed");
		// The same id deployed again updates the existing component, shown by the new name read
		// back.
		br.insertBRCom("admin", deploy(added, "BR", BR_GRP, brCom + "_T", "", "2024-05-01 10:00:00"));
		assertEquals("deployed", br.selectBRCom("admin", sel("BR", BR_GRP, brCom + "_T", "")).getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));

		// a service new to the target, deployed twice; its ID2 is another's, so it takes _DUP
		String copy = brId + "_T";
		// The copy is new to the target, so its first deploy gets version "00001".
		assertEquals("00001", br.insertBRMet("admin", deploy(as(met, "SBA_ID", copy), "BR", BR_GRP, brCom, copy, "2024-05-01 10:00:01"))
				.getTable("CM").getRow(0).getString("CM_NO"));
		// Reads the master again and renames it, so the second deploy brings a changed SBA_NAME.
		DataSet met2 = as(br.selectBRMet("admin", sel("BR", BR_GRP, brCom, brId)), "SBA_ID", copy);
		met2.getTable("SYS_BM_ACT").getRow(0).setString("SBA_NAME", "second");
		br.insertBRMet("admin", deploy(met2, "BR", BR_GRP, brCom, copy, "2024-05-01 10:00:02"));
		DataSet target = br.selectBRMet("admin", sel("BR", BR_GRP, brCom, copy));
		// The test case travels with the service, so the copy has one test row.
		assertEquals(1, target.getTable("SYS_BM_TEST").getRowCount());
		DataRow stored = target.getTable("SYS_BM_ACT").getRow(0);
		assertEquals("CtlFlow_DUP", stored.getString("SBA_ID2"));
		assertEquals("second", stored.getString("SBA_NAME"));
		// Version "00001" in history still holds the first deploy's name.
		DataSet first = br.selectBRMetHistory("admin", input("DEPLOY_ID", "LAYER", "BR", "GRP_NAME", BR_GRP, "COM_ID", brCom, "ID", copy, "CM_NO", "00001"));
		assertEquals("CtlFlow", first.getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));

		// rollback of the second deploy restores the first version
		DataRow entry = slaveHistory("20240501_100002").getRow(0);
		assertEquals("00001", entry.getString("CM_NO_PREV"));
		DataSet back = rollback("BR", entry, "20240501_100002");
		assertTrue(sys.isExistDeployHistory("admin", back));
		// Copies the input so that only noFile asks for version "00009", which has no history
		// file; back keeps the real previous version.
		DataSet noFile = back.copy();
		noFile.getTable("DEPLOY_ROLLBACK").getRow(0).setString("CM_NO_PREV", "00009");
		assertFails(MsgTbl.ERR_DEP_HIST_FILE_NOT_EXIST, () -> br.updateBRMet("admin", noFile));
		// The rollback returns the restored service rows, which carry the first name again.
		assertEquals("CtlFlow", br.updateBRMet("admin", back).getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));
		assertEquals("CtlFlow", br.selectBRMet("admin", sel("BR", BR_GRP, brCom, copy)).getTable("SYS_BM_ACT").getRow(0).getString("SBA_NAME"));
		// After the rollback its history entry no longer exists.
		assertFalse(sys.isExistDeployHistory("admin", back));

		// rollback of the first deploy: no previous version, so the service is removed
		entry = slaveHistory("20240501_100001").getRow(0);
		assertEquals("", entry.getString("CM_NO_PREV"));
		// Rolling back a first deploy goes through deleteBRMet, as there is no version to restore.
		br.deleteBRMet("admin", rollback("BR", entry, "20240501_100001"));
		assertTrue(br.selectBRMet("admin", sel("BR", BR_GRP, brCom, copy)).getTable("SYS_BM_ACT").isEmpty());
		// With the service removed, its history directory is gone as well.
		assertFalse(Files.exists(history("BR", copy)));
	}

	@Test
	void daDeployReadWriteHistoryAndRollback() throws Exception {
		DAManager da = new DAManager("0");
		DataSet grp = da.selectDAGrp("admin", sel("DA", DA_GRP, "", ""));
		DataSet com = da.selectDACom("admin", sel("DA", DA_GRP, DA_COM, ""));
		DataSet met = da.selectDAMet("admin", sel("DA", DA_GRP, DA_COM, DA_ID));
		assertEquals(1, grp.getTable("SYS_DM_GRP").getRowCount());
		assertEquals("CTL_DB", com.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
		assertEquals("CtlDaSvc", met.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
		// The DA service was imported as an asset, so unlike the BR service it has no history
		// entry; its first deploy to the target still gets "00001".
		assertTrue(met.getTable("SYS_DM_ACT_CM").isEmpty());

		grp.getTable("SYS_DM_GRP").getRow(0).setString("SDG_NAME", DA_GRP + "_NEW");
		assertTrue(da.insertDAGrp("admin", deploy(grp, "DA", DA_GRP + "_NEW", "", "", "2024-05-02 10:00:00")));
		// as renames SDE_ID in every table, so the entity is new to the target and its SDE_ID2
		// clash gives "_DUP".
		da.insertDACom("admin", deploy(as(com, "SDE_ID", DA_COM + "_T"), "DA", DA_GRP, DA_COM + "_T", "", "2024-05-02 10:00:00"));
		DataSet added = da.selectDACom("admin", sel("DA", DA_GRP, DA_COM + "_T", ""));
		assertEquals("CtlDaEnt_DUP", added.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2"));
		added.getTable("SYS_DM_ENT").getRow(0).setString("SDE_NAME", "deployed");
		da.insertDACom("admin", deploy(added, "DA", DA_GRP, DA_COM + "_T", "", "2024-05-02 10:00:00"));
		assertEquals("deployed", da.selectDACom("admin", sel("DA", DA_GRP, DA_COM + "_T", "")).getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));

		String copy = DA_ID + "_T";
		assertEquals("00001", da.insertDAMet("admin", deploy(as(met, "SDA_ID", copy), "DA", DA_GRP, DA_COM, copy, "2024-05-02 10:00:01"))
				.getTable("CM").getRow(0).getString("CM_NO"));
		DataSet met2 = as(da.selectDAMet("admin", sel("DA", DA_GRP, DA_COM, DA_ID)), "SDA_ID", copy);
		met2.getTable("SYS_DM_ACT").getRow(0).setString("SDA_NAME", "second");
		// A second deploy with a changed SDA_NAME, rolled back below.
		da.insertDAMet("admin", deploy(met2, "DA", DA_GRP, DA_COM, copy, "2024-05-02 10:00:02"));
		DataSet target = da.selectDAMet("admin", sel("DA", DA_GRP, DA_COM, copy));
		assertEquals(1, target.getTable("SYS_DM_TEST").getRowCount());
		DataRow stored = target.getTable("SYS_DM_ACT").getRow(0);
		assertEquals("CtlDaSvc_DUP", stored.getString("SDA_ID2"));
		assertEquals("second", stored.getString("SDA_NAME"));
		DataSet first = da.selectDAMetHistory("admin", input("DEPLOY_ID", "LAYER", "DA", "GRP_NAME", DA_GRP, "COM_ID", DA_COM, "ID", copy, "CM_NO", "00001"));
		assertEquals("CtlDaSvc", first.getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));

		DataRow entry = slaveHistory("20240502_100002").getRow(0);
		assertEquals("00001", entry.getString("CM_NO_PREV"));
		DataSet back = rollback("DA", entry, "20240502_100002");
		assertTrue(sys.isExistDeployHistory("admin", back));
		// Rolling back the second deploy restores the first version's name.
		assertEquals("CtlDaSvc", da.updateDAMet("admin", back).getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
		assertEquals("CtlDaSvc", da.selectDAMet("admin", sel("DA", DA_GRP, DA_COM, copy)).getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
		assertFalse(sys.isExistDeployHistory("admin", back));

		entry = slaveHistory("20240502_100001").getRow(0);
		assertEquals("", entry.getString("CM_NO_PREV"));
		// The first deploy has no previous version, so its rollback deletes the copy.
		da.deleteDAMet("admin", rollback("DA", entry, "20240502_100001"));
		assertTrue(da.selectDAMet("admin", sel("DA", DA_GRP, DA_COM, copy)).getTable("SYS_DM_ACT").isEmpty());
		assertFalse(Files.exists(history("DA", copy)));
	}

	@Test
	void saDeployReadWriteHistoryAndRollback() throws Exception {
		SAManager sa = new SAManager("0");
		DataSet grp = sa.selectSAGrp("admin", sel("SA", SA_GRP, "", ""));
		DataSet com = sa.selectSACom("admin", sel("SA", SA_GRP, SA_COM, ""));
		DataSet met = sa.selectSAMet("admin", sel("SA", SA_GRP, SA_COM, SA_ID));
		assertEquals(1, grp.getTable("SYS_OM_GRP").getRowCount());
		assertEquals("CtlSaCls", com.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2"));
		assertEquals("CtlSaSvc", met.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));

		grp.getTable("SYS_OM_GRP").getRow(0).setString("SOG_NAME", SA_GRP + "_NEW");
		assertTrue(sa.insertSAGrp("admin", deploy(grp, "SA", SA_GRP + "_NEW", "", "", "2024-05-03 10:00:00")));
		// as renames SOC_ID in every table, so the class is new to the target and its SOC_ID2
		// clash gives "_DUP".
		sa.insertSACom("admin", deploy(as(com, "SOC_ID", SA_COM + "_T"), "SA", SA_GRP, SA_COM + "_T", "", "2024-05-03 10:00:00"));
		DataSet added = sa.selectSACom("admin", sel("SA", SA_GRP, SA_COM + "_T", ""));
		assertEquals("CtlSaCls_DUP", added.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2"));
		added.getTable("SYS_OM_CLS").getRow(0).setString("SOC_NAME", "deployed");
		sa.insertSACom("admin", deploy(added, "SA", SA_GRP, SA_COM + "_T", "", "2024-05-03 10:00:00"));
		assertEquals("deployed", sa.selectSACom("admin", sel("SA", SA_GRP, SA_COM + "_T", "")).getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));

		String copy = SA_ID + "_T";
		assertEquals("00001", sa.insertSAMet("admin", deploy(as(met, "SOA_ID", copy), "SA", SA_GRP, SA_COM, copy, "2024-05-03 10:00:01"))
				.getTable("CM").getRow(0).getString("CM_NO"));
		DataSet met2 = as(sa.selectSAMet("admin", sel("SA", SA_GRP, SA_COM, SA_ID)), "SOA_ID", copy);
		met2.getTable("SYS_OM_ACT").getRow(0).setString("SOA_NAME", "second");
		// A second deploy with a changed SOA_NAME, rolled back below.
		sa.insertSAMet("admin", deploy(met2, "SA", SA_GRP, SA_COM, copy, "2024-05-03 10:00:02"));
		DataSet target = sa.selectSAMet("admin", sel("SA", SA_GRP, SA_COM, copy));
		assertEquals(1, target.getTable("SYS_OM_TEST").getRowCount());
		DataRow stored = target.getTable("SYS_OM_ACT").getRow(0);
		assertEquals("CtlSaSvc_DUP", stored.getString("SOA_ID2"));
		assertEquals("second", stored.getString("SOA_NAME"));
		DataSet first = sa.selectSAMetHistory("admin", input("DEPLOY_ID", "LAYER", "SA", "GRP_NAME", SA_GRP, "COM_ID", SA_COM, "ID", copy, "CM_NO", "00001"));
		assertEquals("CtlSaSvc", first.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));

		DataRow entry = slaveHistory("20240503_100002").getRow(0);
		assertEquals("00001", entry.getString("CM_NO_PREV"));
		DataSet back = rollback("SA", entry, "20240503_100002");
		assertTrue(sys.isExistDeployHistory("admin", back));
		// Rolling back the second deploy restores the first version's name.
		assertEquals("CtlSaSvc", sa.updateSAMet("admin", back).getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));
		assertEquals("CtlSaSvc", sa.selectSAMet("admin", sel("SA", SA_GRP, SA_COM, copy)).getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));
		assertFalse(sys.isExistDeployHistory("admin", back));

		entry = slaveHistory("20240503_100001").getRow(0);
		assertEquals("", entry.getString("CM_NO_PREV"));
		// The first deploy has no previous version, so its rollback deletes the copy.
		sa.deleteSAMet("admin", rollback("SA", entry, "20240503_100001"));
		assertTrue(sa.selectSAMet("admin", sel("SA", SA_GRP, SA_COM, copy)).getTable("SYS_OM_ACT").isEmpty());
		assertFalse(Files.exists(history("SA", copy)));
	}

	// ---- the master's deploy history, history tag

	@Test
	void masterHistoryCreateListReadDelete() throws Exception {
		String day = "20240601_120000";
		// the same service to two targets, then another service
		for (String[] line : new String[][] { { brId, "target1" }, { brId, "target2" }, { DA_ID, "target1" } })
			sys.deployCreateHistory("admin", input("CM", "CM_NO", "00001", "CM_HIST", day, "SVC_ID", line[0], "SVR_INFO", line[1], "CM_REMARKS", "",
					"SRC_CM_NO", "00001"));

		// The master's list is grouped by month and day, both taken from the day string.
		DataTable list = sys.deploySelectHistoryList("admin", input("DEPY_HIST", "SVR_TYPE", "Master")).getTable("DEPLOY_HISTORY");
		assertTrue(list.containValue("DEPLOY_MONTH", "202406"));
		assertTrue(list.containValue("DEPLOY_DAY", day));

		DataSet read = sys.deploySelectHistory("admin", input("DEPY_HIST", "SVR_TYPE", "Master", "DEPY_MON", "202406", "DEPY_DAY", day));
		DataTable services = read.getTable("DEPY_HIST");
		// Three entries cover two services; brId's row joins its two servers with a comma in entry
		// order.
		assertEquals(2, services.getRowCount());
		assertEquals("target1,target2", services.getRow(services.containValueRowIdx("SVC_ID", brId)).getString("SERVER"));
		assertEquals("CtlDaSvc", services.getRow(services.containValueRowIdx("SVC_ID", DA_ID)).getString("SVC_ID2"));
		assertEquals(3, read.getTable("DEPLOY_HISTORY").getRowCount());

		// Deletes the day's entries for one service; the DA service's entry stays.
		DataSet del = and(input("DEPY_HIST", "DEPY_MON", "202406", "DEPY_DAY", day), input("DEPLOY_ROLLBACK", "SVC_ID", brId));
		sys.deployDeleteHistory("admin", del);
		assertEquals(1, sys.deploySelectHistory("admin", input("DEPY_HIST", "SVR_TYPE", "Master", "DEPY_MON", "202406", "DEPY_DAY", day))
				.getTable("DEPLOY_HISTORY").getRowCount());
		del.getTable("DEPLOY_ROLLBACK").getRow(0).setString("SVC_ID", DA_ID);
		// Deleting the last service's entries removes the day's history file.
		sys.deployDeleteHistory("admin", del);
		assertFalse(Files.exists(Path.of(System.getProperty("BIZACTOR_HOME"), "Deploy", "Master", "202406", day + ".txt")));
	}

	@Test
	void historyTagAndServicesByTag() throws Exception {
		// The BR service was activated with tag "v1", so it is listed with version "00001".
		DataTable tagged = sys.selectSvcListByTag("admin", input("DEPLOY_ID", "TAG", "v1")).getTable("MET_LIST");
		DataRow br = tagged.getRow(tagged.containValueRowIdx("ID", brId));
		assertEquals("00001", br.getString("CM_NO"));
		assertNotNull(br.getString("STMP"));

		// the latest history entry and the service take the new tag
		sys.setHistoryTag("admin", input("HISTORY_TAG", "LAYER", "BR", "ID", brId, "CM_TAG", "release"));
		assertEquals("release", new BRManager("0").selectBRMet("admin", sel("BR", BR_GRP, brCom, brId)).getTable("SYS_BM_ACT").getRow(0).getString("SBA_TAG"));
		assertTrue(sys.selectSvcListByTag("admin", input("DEPLOY_ID", "TAG", "release")).getTable("MET_LIST").containValue("ID", brId));
		// After retagging, the service is no longer listed under "v1".
		assertFalse(sys.selectSvcListByTag("admin", input("DEPLOY_ID", "TAG", "v1")).getTable("MET_LIST").containValue("ID", brId));
	}

	// ---- harmless mistakes

	@Test
	void aNonAdminOrAMissingInputTableIsRefused() {
		// "viewer" is not admin, so every gated call must be refused before it reads its input.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.selectGrpListForDeploy("viewer"));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.insertTargetInfo("viewer", input("TARGET", "SMS_NAME", "x")));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> new BRManager("0").selectBRMet("viewer", sel("BR", BR_GRP, brCom, brId)));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> new DAManager("0").insertDAGrp("viewer", input("SYS_DM_GRP", "SDG_NAME", "VIEWER_GRP")));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> new SAManager("0").insertSAGrp("viewer", input("SYS_OM_GRP", "SOG_NAME", "VIEWER_GRP")));
		// deployCreateHistory expects its input in a CM table, so a DEPY_HIST table is an invalid
		// parameter.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sys.deployCreateHistory("admin", input("DEPY_HIST", "SVC_ID", brId)));
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sys.deploySelectHistoryList("admin", input("CM", "SVR_TYPE", "Master")));
		// selectDAMet reads a DEPLOY_ID table, so a SYS_DM_ACT table alone is rejected.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> new DAManager("0").selectDAMet("admin", input("SYS_DM_ACT", "ID", DA_ID)));
	}
}
