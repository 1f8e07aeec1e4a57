/*
 * Drives SAManager directly, without the ServiceFixture extension. It covers groups, class and
 * legacy components, and services with their C, A and M states, versions and locks. A @BeforeAll
 * starts the test repository and places an empty jar and a properties file under SA/lib, and the
 * class-component test points SOC_PATH at them. Helpers build the sacom_ins and samet_* inputs,
 * with every SYS_OM_ACT column present but only some filled. The id helper reads the single
 * SYS_METH_INFO row that inserts and state changes return. Each test deletes the services,
 * components, groups, users and servers it made before it ends.
 */
package modeling.component;

import static modeling.component.DAManagerTest.cm;
import static modeling.component.ServiceFixture.add;
import static modeling.component.ServiceFixture.assertFails;
import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * Service-assembly groups and components (a Java class in a jar, or a legacy system connection),
 * services and their lifecycle, called as ModelServer.executeService calls them
 * ("admin" is the session's user, appName "0"). Each test removes what it made.
 */
class SAManagerTest {

	/**
	 * An instance field, so each test method gets a new manager for appName "0".
	 */
	private final SAManager sa = new SAManager("0");
	private static Path jar;

	@BeforeAll
	static void startRepository() throws Exception {
		// Must come first, because the jar's folder is resolved from the repository home.
		TestRepository.start();
		Path dir = Files.createDirectories(TestRepository.home().resolve("SA/lib"));
		jar = dir.resolve("service.jar");
		// Closing both streams finishes the archive, so the file on disk is a complete empty jar.
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream j = new JarOutputStream(out)) {
			// an empty jar is enough: modeling only keeps its path
		}
		// Lies beside the jar, so SACom_SelJarFiles must list it in SA_FILE_LIST.
		Files.writeString(dir.resolve("service.properties"), "name=test");
	}

	/** sacom_ins of a class component: the jar path and the class the services call. */
	DataSet classComponent(String id2, String group, String path) throws Exception {
		// SOC_API "JAVA" with empty SS_NAME and SOC_TYPE, the shape of a class component. The name
		// is id2 plus " class", and the called class is sa.test.Service.
		return sa.SACom_Ins("admin", input("SYS_OM_CLS", "SOC_ID2", id2, "SOG_NAME", group, "SOC_PATH", path, "SS_NAME", "", "SOC_TYPE", "",
				"SOC_NAME", id2 + " class", "SOC_DESC", "", "SOC_SRC", "sa.test.Service", "SOC_API", "JAVA", "SOC_USING", ""));
	}

	/**
	 * Reads a column of the first SYS_METH_INFO row, the table where the insert, move and
	 * state-change calls report ids and states.
	 */
	static String id(DataSet out, String column) {
		return out.getTable("SYS_METH_INFO").getRow(0).getString(column);
	}

	// ---- groups and components

	@Test
	void groupAddRenameDelete() throws Exception {
		// The new group's name comes back as GRP_NAME, and the asset lookup finds it under
		// DEPLOY_ID.
		assertEquals("SA_G1", id(sa.SAGrp_Ins("admin", input("SYS_OM_GRP", "SOG_NAME", "SA_G1")), "GRP_NAME"));
		assertEquals(1, sa.SAGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "SA_G1")).getTable("SYS_OM_GRP").getRowCount());
		sa.SAGrp_Ins("admin", input("SYS_OM_GRP", "SOG_NAME", "SA_G2"));
		// Renaming onto SA_G2, which exists, fails as duplicated. Renaming onto the free SA_G3
		// succeeds and leaves nothing under SA_G1.
		assertFails(MsgTbl.ERR_GRUP_DUPLICATED, () -> sa.SAGrp_Upd("admin", input("SYS_OM_GRP", "SOG_NAME_OLD", "SA_G1", "SOG_NAME_NEW", "SA_G2")));
		sa.SAGrp_Upd("admin", input("SYS_OM_GRP", "SOG_NAME_OLD", "SA_G1", "SOG_NAME_NEW", "SA_G3"));
		assertTrue(sa.SAGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "SA_G1")).getTable("SYS_OM_GRP").isEmpty());
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_G2"));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_G3"));
		// Deleting SA_G3 a second time reports an invalid name. An input table other than
		// SYS_OM_GRP is refused as invalid input.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_G3")));
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sa.SAGrp_Ins("admin", input("SYS_DM_GRP", "SOG_NAME", "SA_G4")));
	}

	@Test
	void classComponentAddReadUpdateDelete() throws Exception {
		// The generated SOC_ID is the given ID2 followed by "_" and more text. Later calls use
		// this id, not the ID2.
		String com = id(classComponent("SA_C1", "SA_CG", jar.toString()), "COM_ID");
		assertTrue(com.startsWith("SA_C1_"));
		DataRow read = sa.SACom_Sel(input("SYS_OM_CLS", "SOC_ID", com)).getTable("SYS_OM_CLS").getRow(0);
		assertEquals(jar.toString(), read.getString("SOC_PATH"));
		assertEquals(com, sa.SACom_SelById2(input("SYS_OM_CLS", "SOC_ID2", "SA_C1")).getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID"));
		assertEquals(1, sa.SACom_SelForAsset(input("DEPLOY_ID", "COM_ID", com)).getTable("SYS_OM_CLS").getRowCount());

		// the id and the jar are the component's own
		assertFails(MsgTbl.ERR_COMP_ID_DUPLICATED_SA, () -> classComponent("sa_c1", "SA_CG", "/other.jar"));
		// A new ID2 on the jar path another component already uses fails with
		// ERR_COMP_LEGACY_USED. The line above shows that the ID2 check ignores case.
		assertFails(MsgTbl.ERR_COMP_LEGACY_USED, () -> classComponent("SA_C9", "SA_CG", jar.toString()));

		// the jar is on disk; the files beside it are sent to the client
		assertEquals("SUCC", sa.SACom_CheckDllFilePath("admin", input("SYS_OM_CLS", "SOC_PATH", jar.toString())).getTable("RET").getRow(0).getString("RESULT"));
		// SOC_PATH may list several paths split by ';'. One missing file fails the whole check.
		assertFails(MsgTbl.ERR_COMP_SA_DLL_NOT_EXIST, () -> sa.SACom_CheckDllFilePath("admin", input("SYS_OM_CLS", "SOC_PATH", jar + ";/no/such.jar")));
		// SA_PATH_INFO gives the jar's file name, and SA_FILE_LIST holds the other files of its
		// folder.
		DataSet files = sa.SACom_SelJarFiles("admin", input("SA_COM_INFO", "SOC_PATH", jar.toString()));
		assertEquals("service.jar", files.getTable("SA_PATH_INFO").getRow(0).getString("JAR_INFO"));
		assertTrue(files.getTable("SA_FILE_LIST").containValue("FILE_INFO", "service.properties"));

		// The update takes the whole row again. Only SOC_SRC is read back to show it changed.
		sa.SACom_Upd("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOC_PATH", jar.toString(), "SOC_NAME", "renamed", "SOC_DESC", "d", "SS_NAME", "", "SOC_TYPE", "",
				"SOC_SRC", "sa.test.Other", "SOC_API", "JAVA", "SOC_USING", ""));
		assertEquals("sa.test.Other", sa.SACom_Sel(input("SYS_OM_CLS", "SOC_ID", com)).getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
		// ChangeId and ChangeName keep SOC_ID and change SOC_ID2 and SOC_NAME, so com still reads
		// the component afterwards.
		sa.SACom_ChangeId("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOC_ID2_NEW", "SA_C2"));
		sa.SACom_ChangeName("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOC_NAME_NEW", "named"));
		read = sa.SACom_Sel(input("SYS_OM_CLS", "SOC_ID", com)).getTable("SYS_OM_CLS").getRow(0);
		assertEquals("SA_C2", read.getString("SOC_ID2"));
		assertEquals("named", read.getString("SOC_NAME"));
		// This test makes no SA_CG2 before the move, but the move returns it as GRP_NAME and the
		// group can be deleted at the end.
		assertEquals("SA_CG2", id(sa.SACom_MoveToAnGrp("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOG_NAME", "SA_CG2")), "GRP_NAME"));
		// dev9 does not own the component, so deleting it fails for permission.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sa.SACom_Del("dev9", input("SYS_OM_CLS", "SOC_ID", com)));

		sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com));
		assertTrue(sa.SACom_Sel(input("SYS_OM_CLS", "SOC_ID", com)).getTable("SYS_OM_CLS").isEmpty());
		// A second delete of the same id reports an invalid component id.
		assertFails(MsgTbl.ERR_COMP_INVALID_ID, () -> sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com)));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_CG"));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_CG2"));
	}

	@Test
	void legacyComponentsAndHandOver() throws Exception {
		// Takes over the legacy component below and is removed at the end of the test.
		new SysManager("0").User_Ins("admin", input("SYS_USER", "SU_ID", "sa_dev", "SU_PASS", "p", "SU_NAME", "SA Dev"));
		// a legacy connection: one component per system and type
		String com = id(sa.SACom_Ins("admin", input("SYS_OM_CLS", "SOC_ID2", "SA_SAP", "SOG_NAME", "SA_LG", "SOC_PATH", "", "SS_NAME", "SAP_DEV", "SOC_TYPE", "SAP",
				"SOC_NAME", "", "SOC_DESC", "", "SOC_SRC", "", "SOC_API", "", "SOC_USING", "")), "COM_ID");
		assertFails(MsgTbl.ERR_COMP_LEGACY_USED, () -> sa.SACom_Ins("admin", input("SYS_OM_CLS", "SOC_ID2", "SA_SAP2", "SOG_NAME", "SA_LG", "SOC_PATH", "",
				"SS_NAME", "SAP_DEV", "SOC_TYPE", "SAP", "SOC_NAME", "", "SOC_DESC", "", "SOC_SRC", "", "SOC_API", "", "SOC_USING", "")));

		// SU_ID is sent as "SA_DEV" and read back as "sa_dev".
		sa.SACom_ChangeOwner("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOG_NAME", "SA_LG", "SU_ID", "SA_DEV"));
		assertEquals("sa_dev", sa.SACom_Sel(input("SYS_OM_CLS", "SOC_ID", com)).getTable("SYS_OM_CLS").getRow(0).getString("SU_ID"));
		// After the hand-over, admin's list of other users' components holds com under
		// "_COMPONENT_".
		assertTrue(sa.SACom_SelAnotherUserComponentList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_OM_CLS").containValue("_COMPONENT_", com));
		// admin no longer owns com. An unknown group still reports the group error, so the group
		// is checked before ownership.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> sa.SACom_ChangeOwner("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOG_NAME", "NO_GRP", "SU_ID", "admin")));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sa.SACom_ChangeOwner("admin", input("SYS_OM_CLS", "SOC_ID", com, "SOG_NAME", "SA_LG", "SU_ID", "admin")));

		// for an asset the id is kept, the system is added and the files are written beside the jar
		Path assetJar = TestRepository.home().resolve("SA/asset/asset.jar");
		// An asset input gives SOC_ID itself. The system SQS_DEV was not made anywhere in this
		// test.
		DataSet asset = input("SYS_OM_CLS", "SOC_ID", "SA_ASSET_1", "SOC_ID2", "SA_ASSET", "SOG_NAME", "SA_LG", "SOC_PATH", assetJar.toString(), "SS_NAME", "SQS_DEV",
				"SOC_TYPE", "SQS", "SOC_NAME", "", "SOC_DESC", "", "SOC_SRC", "", "SOC_API", "", "SOC_USING", "");
		// Files to write beside the jar. FILE_INFO holds the name, and FILE_DATA is a column of
		// type code 102 that takes the bytes.
		DataTable file = asset.addTable("SYS_OM_CLS_FILE");
		file.addColumn("FILE_INFO");
		file.addColumn("FILE_DATA", 102);
		DataRow f = file.addRow();
		f.setString("FILE_INFO", "asset.jar");
		f.setBytes("FILE_DATA", new byte[] { 1, 2, 3 });
		// The given SOC_ID is kept, asset.jar is written with exactly the three bytes, and SQS_DEV
		// then exists with SS_TYPE "OSYS".
		assertEquals("SA_ASSET_1", id(sa.SACom_InsForAsset("admin", asset), "COM_ID"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(assetJar));
		assertEquals("OSYS", new SysManager("0").Svr_Sel("SQS_DEV").getTable("SYS_SERV").getRow(0).getString("SS_TYPE"));

		// sa_dev now owns com, so sa_dev deletes it. admin still owns the asset component.
		sa.SACom_Del("sa_dev", input("SYS_OM_CLS", "SOC_ID", com));
		sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", "SA_ASSET_1"));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_LG"));
		// The server that the asset insert added is removed, then the user who took over.
		new SysManager("0").Svr_Del("admin", input("SYS_SERV", "SS_NAME", "SQS_DEV"));
		new SysManager("0").User_Del("admin", input("SYS_USER", "SU_ID", "sa_dev"));
	}

	// ---- services, their lifecycle

	static final String[] ACT_COLUMNS = { "SOA_ID", "SOA_ID2", "SOA_DATA", "SOA_RQST", "SOA_RSLT", "SOA_NAME", "SOA_DESC", "SOA_TYPE", "SOC_ID", "SOA_STAT", "SU_ID",
			"SOA_DEBUG", "SOA_ORGN", "SOA_FLAG", "SOA_STMP", "SOA_CRET", "SOA_STCH", "SOA_UTST", "SOA_ITST", "SOA_TEST", "SOA_MIG", "SOA_SVC", "SOA_MOD", "SOA_SRC",
			"SOA_RAW", "SOA_LOCK", "SOA_UPCHK" };

	/** The parameters of an SA service: input and output table names and their XML schema. */
	static String parameters(String... outColumns) {
		// IN_DATA has an ID column of type 107, and OUT_DATA has one column of type 112 per name
		// given. The set goes into SOA_DATA as XML through DotNetXmlDataSetConverter. Adding "AGE"
		// here is what the in/out change checks report as a change.
		DataSet ds = new DataSet();
		ds.addTable("IN_DATA").addColumn("ID", 107);
		DataTable out = ds.addTable("OUT_DATA");
		for (String c : outColumns)
			out.addColumn(c, 112);
		return DotNetXmlDataSetConverter.convertFromDataSet(ds);
	}

	/** The input of samet_ins, samet_upd and samet_modify: the service row calling a method of the class. */
	static DataSet service(String soaId, String socId, String id2, String method, String data) {
		// Every column of ACT_COLUMNS is added, so the row has the full shape. An empty soaId
		// makes SAMet_Ins generate the id.
		DataSet ds = new DataSet();
		DataTable act = ds.addTable("SYS_OM_ACT");
		for (String c : ACT_COLUMNS)
			act.addColumn(c);
		DataRow row = act.addRow();
		row.setString("SOA_ID", soaId);
		row.setString("SOA_ID2", id2);
		row.setString("SOC_ID", socId);
		row.setString("SOA_NAME", id2 + " service");
		row.setString("SOA_TYPE", "JAVA");
		// SOA_RAW holds the method name, which the tests read back to tell versions apart.
		row.setString("SOA_RAW", method);
		row.setString("SOA_RQST", "IN_DATA");
		row.setString("SOA_RSLT", "OUT_DATA");
		row.setString("SOA_DATA", data);
		row.setString("SU_ID", "admin");
		row.setString("SOA_UPCHK", "F");
		return ds;
	}

	/** samet_utest records a test run as the case does after TestSyncServer ran it. */
	void tested(String soaId) throws Exception {
		// SOT_RLT "Y" records a passed run. Activation and applying a modification fail until a
		// run is recorded.
		sa.SAMet_UTest("admin", input("SA_TEST", "SOA_ID", soaId, "SOT_RLT", "Y", "SOT_SEQ", ""));
	}

	@Test
	void serviceAddReadUpdateCopyMoveDelete() throws Exception {
		// Two components in one group, each on its own jar path, since one jar path may serve only
		// one component.
		String com = id(classComponent("SA_SC1", "SA_SG", "/sa/one.jar"), "COM_ID");
		String com2 = id(classComponent("SA_SC2", "SA_SG", "/sa/two.jar"), "COM_ID");
		// The new service's id is its ID2 followed by "_" and more text.
		String soaId = id(sa.SAMet_Ins("admin", service("", com, "SA_SVC1", "run", parameters("NAME"))), "ID");
		assertTrue(soaId.startsWith("SA_SVC1_"));

		DataSet read = sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", soaId));
		// A new service is in state C. SAMet_Sel also returns a SYS_ERR table.
		assertEquals("C", read.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));
		assertEquals("run", read.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
		assertNotNull(read.getTable("SYS_ERR"));
		assertEquals(soaId, sa.SAMet_SelById2(input("SYS_OM_ACT", "SOA_ID2", "SA_SVC1")).getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));
		assertEquals(1, sa.SAMet_SelForAsset(input("DEPLOY_ID", "ID", soaId)).getTable("SYS_OM_ACT").getRowCount());
		// No BR service calls it, so the caller table is empty.
		assertTrue(sa.SAMet_SelCaller(input("SYS_OM_ACT", "SOA_ID", soaId)).getTable("SYS_BM_ACT").isEmpty());
		// The service ID2 check ignores case, as the component one does.
		assertFails(MsgTbl.ERR_SERV_ID_DUPLICATED_SA, () -> sa.SAMet_Ins("admin", service("", com, "sa_svc1", "run", parameters())));

		// Allowed because the service is still in state C. The same update on an active service
		// fails in serviceLifecycle.
		sa.SAMet_Upd("admin", service(soaId, com, "SA_SVC1", "runAgain", parameters("NAME", "AGE")));
		assertEquals("runAgain", sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", soaId)).getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
		sa.SAMet_ChangeId("admin", input("SYS_OM_ACT", "SOA_ID", soaId, "SOA_ID2_NEW", "SA_SVC1B"));
		sa.SAMet_ChangeName("admin", input("SYS_OM_ACT", "SOA_ID", soaId, "SOA_NAME_NEW", "renamed"));
		DataRow renamed = sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", soaId)).getTable("SYS_OM_ACT").getRow(0);
		assertEquals("SA_SVC1B", renamed.getString("SOA_ID2"));
		assertEquals("renamed", renamed.getString("SOA_NAME"));

		// The copy records the source id in SOA_ORGN.
		String copy = id(sa.SAMet_Copy("admin", input("SYS_OM_ACT", "SOA_ID", soaId, "SOA_ID2_NEW", "SA_SVC1_COPY")), "ID");
		assertEquals(soaId, sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", copy)).getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));
		// The move reports the target component as COM_ID.
		assertEquals(com2, id(sa.SAMet_MoveToAnotherComponent("admin", input("SYS_OM_ACT", "SOA_ID", copy, "SOC_ID", com2)), "COM_ID"));
		// a component with an active service stays
		tested(copy);
		// Tested and then activated, so com2 now holds an active service and its delete fails. The
		// copy is deactivated so it can be deleted below.
		sa.SAMet_Activate("admin", cm(input("SYS_OM_ACT", "SOA_ID", copy), "v1"));
		assertFails(MsgTbl.ERR_COMP_DEL_FAIL, () -> sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com2)));
		sa.SAMet_Deactivate("admin", cm(input("SYS_OM_ACT", "SOA_ID", copy), "off"));

		// for an asset the id and the test cases are kept
		DataSet asset = service("SA_ASVC_1", com, "SA_ASVC", "run", parameters());
		// The asset row sets SOA_STAT "C" itself. The SYS_OM_TEST row after it carries a test
		// case.
		asset.getTable("SYS_OM_ACT").getRow(0).setString("SOA_STAT", "C");
		add(asset, "SYS_OM_TEST", "SOA_ID", "SA_ASVC_1", "SOT_SEQ", "", "SOT_CRET", "", "SU_ID", "", "SOT_DESC", "case 1", "SOT_RLT", "Y", "SOT_DATA", "<x/>",
				"SOT_UDEF1", "", "SOT_UDEF2", "", "SOT_UDEF3", "", "SOT_UDEF4", "", "SOT_UDEF5", "", "SOT_UTST", null);
		// The given SOA_ID is kept, and the test case is read back through SAMet_SelForAsset.
		assertEquals("SA_ASVC_1", id(sa.SAMet_InsForAsset("admin", asset), "ID"));
		assertEquals("case 1", sa.SAMet_SelForAsset(input("DEPLOY_ID", "ID", "SA_ASVC_1")).getTable("SYS_OM_TEST").getRow(0).getString("SOT_DESC"));
		// TYPE "COM" with ID2 "SA_SC1" lists the services of that component, the asset among them.
		assertTrue(sa.SAMet_SelForCompare(input("SVC_LIST", "TYPE", "COM", "ID2", "SA_SC1")).getTable("SYS_OM_ACT").containValue("SOA_ID", "SA_ASVC_1"));

		// Services go first, then the components, then the group.
		for (String id : new String[] { soaId, copy, "SA_ASVC_1" })
			sa.SAMet_Del("admin", input("SYS_OM_ACT", "SOA_ID", id));
		assertFails(MsgTbl.ERR_METH_INVALID_ID, () -> sa.SAMet_Del("admin", input("SYS_OM_ACT", "SOA_ID", soaId)));
		// The input table is SYS_OM_CLS instead of SYS_OM_ACT, so the input is refused.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sa.SAMet_Ins("admin", input("SYS_OM_CLS", "SOA_ID", "x")));
		sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com));
		sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com2));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_SG"));
	}

	@Test
	void serviceLifecycle() throws Exception {
		String com = id(classComponent("SA_LC", "SA_LG2", "/sa/life.jar"), "COM_ID");
		String soaId = id(sa.SAMet_Ins("admin", service("", com, "SA_LSVC", "run", parameters("NAME"))), "ID");
		DataSet id = input("SYS_OM_ACT", "SOA_ID", soaId);

		// Activating before any recorded test fails. After tested, the same call returns STAT "A".
		assertFails(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST, () -> sa.SAMet_Activate("admin", cm(input("SYS_OM_ACT", "SOA_ID", soaId), "v1")));
		tested(soaId);
		assertEquals("A", id(sa.SAMet_Activate("admin", cm(input("SYS_OM_ACT", "SOA_ID", soaId), "v1")), "STAT"));
		// An active service may be neither updated nor deleted.
		assertFails(MsgTbl.ERR_METH_UPD_FAIL_STAT, () -> sa.SAMet_Upd("admin", service(soaId, com, "SA_LSVC", "other", parameters("NAME"))));
		assertFails(MsgTbl.ERR_METH_DEL_FAIL_STAT, () -> sa.SAMet_Del("admin", id));
		// Passes only while the service is active. After deactivation it fails with
		// ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED.
		sa.SAMet_ChkStepEnable(id);
		// Registration sets SVC to "Y" and unregistration sets it back to "N".
		assertEquals("Y", id(sa.SAMet_RegisterInBS("admin", id), "SVC"));
		assertEquals("N", id(sa.SAMet_UnregisterFromBS("admin", id), "SVC"));

		// modify: a working copy (M) beside the active service, then apply it
		assertEquals("F", sa.SAMet_ModifyChkInOutParaChg("admin", service(soaId, com, "SA_LSVC", "run2", parameters("NAME"))).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		// With the same OUT_DATA columns the answer is "F", even though the method changes to
		// run2. Adding AGE gives "T", so only the parameter schemas are compared.
		assertEquals("T", sa.SAMet_ModifyChkInOutParaChg("admin", service(soaId, com, "SA_LSVC", "run2", parameters("NAME", "AGE"))).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		// Creates a working copy in state M. Its id comes back in SRC, and the apply and cancel
		// calls take it.
		DataRow mod = sa.SAMet_Modify("admin", service(soaId, com, "SA_LSVC", "run2", parameters("NAME", "AGE"))).getTable("SYS_METH_INFO").getRow(0);
		assertEquals("M", mod.getString("STAT"));
		String modId = mod.getString("SRC");
		// A second modify while a working copy exists fails.
		assertFails(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD, () -> sa.SAMet_Modify("admin", service(soaId, com, "SA_LSVC", "run3", parameters("NAME"))));
		assertFails(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED, () -> sa.SAMet_ApplyModification("admin", cm(input("SYS_OM_ACT", "SOA_ID", modId), "v2")));
		tested(modId);
		// "T" because the copy's OUT_DATA gained AGE over the active service.
		assertEquals("T", sa.SAMet_ApplyModificationChkInOutParaChg("admin", input("SYS_OM_ACT", "SOA_ID", modId)).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		// Applying writes the copy into the original id, which stays active with SOA_RAW run2. The
		// copy's own row is gone.
		DataRow applied = sa.SAMet_ApplyModification("admin", cm(input("SYS_OM_ACT", "SOA_ID", modId), "v2")).getTable("SYS_METH_INFO").getRow(0);
		assertEquals(soaId, applied.getString("ID"));
		assertEquals("A", applied.getString("STAT"));
		assertEquals("run2", sa.SAMet_Sel(id).getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
		assertTrue(sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", modId)).getTable("SYS_OM_ACT").isEmpty());

		String mod2 = sa.SAMet_Modify("admin", service(soaId, com, "SA_LSVC", "run4", parameters("NAME"))).getTable("SYS_METH_INFO").getRow(0).getString("SRC");
		// Cancelling removes the copy and clears SOA_MOD on the active service.
		sa.SAMet_CancelModification("admin", input("SYS_OM_ACT", "SOA_ID", mod2));
		assertTrue(sa.SAMet_Sel(input("SYS_OM_ACT", "SOA_ID", mod2)).getTable("SYS_OM_ACT").isEmpty());
		assertNull(sa.SAMet_Sel(id).getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));

		// history: a version per activation and applied modification, tags, roll back to the first
		DataTable history = sa.SAMet_SelHistoryList(id).getTable("SYS_OM_ACT_CM");
		// Two versions: the first activation and the applied modification. Row 1 holds run, so the
		// older version comes last.
		assertEquals(2, history.getRowCount());
		String first = history.getRow(1).getString("CM_NO");
		// The tag goes in a CM table beside the SYS_OM_ACT row, naming CM_NO and CM_TAG.
		sa.SAMet_UpdTag("admin", add(input("SYS_OM_ACT", "SOA_ID", soaId), "CM", "CM_TAG", "first", "CM_NO", first));
		DataRow v1 = sa.SAMet_Sel_CM(input("SYS_OM_ACT_CM", "SOA_ID", soaId, "CM_NO", first)).getTable("SYS_OM_ACT").getRow(0);
		assertEquals("first", v1.getString("SOA_TAG"));
		assertEquals("run", v1.getString("SOA_RAW"));
		// The rollback restores run and adds a third version instead of dropping the later one.
		sa.SAMet_Rollback("admin", input("SYS_OM_ACT", "SOA_ID", soaId, "CM_NO", first, "CM_TAG", "first"));
		assertEquals("run", sa.SAMet_Sel(id).getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
		assertEquals(3, sa.SAMet_SelHistoryList(id).getTable("SYS_OM_ACT_CM").getRowCount());

		// Check-out puts the user into LOCK. Check-in clears it to null.
		assertEquals("admin", id(sa.SAMet_CheckOut("admin", id), "LOCK"));
		assertNull(id(sa.SAMet_CheckIn("admin", id), "LOCK"));

		assertEquals("C", id(sa.SAMet_Deactivate("admin", cm(input("SYS_OM_ACT", "SOA_ID", soaId), "off")), "STAT"));
		assertFails(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED, () -> sa.SAMet_ChkStepEnable(id));
		sa.SAMet_Del("admin", id);
		// Deleting the service also removes its History/SA folder.
		assertFalse(Files.exists(TestRepository.home().resolve("History/SA/" + soaId)));
		sa.SACom_Del("admin", input("SYS_OM_CLS", "SOC_ID", com));
		sa.SAGrp_Del(input("SYS_OM_GRP", "SOG_NAME", "SA_LG2"));
	}
}
