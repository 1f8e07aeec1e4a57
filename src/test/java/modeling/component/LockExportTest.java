/*
 * Tests run against the ServiceFixture services (one each of BR, DA and SA) and the TestRepository
 * home folder. Locks are set and cleared by the "manager" user and read back through
 * MInfo_SelByUserId. The fixture DA service's query is exported to a SQL file, and service XML is
 * generated per layer under ServiceMetaInfo. Admin-only repository table services are checked both
 * for the admin and for a user without permission.
 */
package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataSet;
import dataset.DataTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import repository.TestRepository;

/**
 * Locking and unlocking services (mngr_*), the export of a DA service's query (exportquery), the
 * server folder check and the XML generation under ServiceMetaInfo (check_server_dir,
 * generate_xml), and the repository table list and compression (repository_*), called as
 * ModelServer.executeService calls them (appName "0").
 */
@ExtendWith(ServiceFixture.class)
class LockExportTest {

	private final SysManager sys = new SysManager("0");
	private final Path home = TestRepository.home();

	private DataSet serviceList() {
		// Holds one row per layer, so a single call locks services in all three.
		DataSet ds = input("SVC_LIST", "LAYER", "BR", "ID", brId);
		row(ds.getTable(0), "LAYER", "DA", "ID", DA_ID);
		row(ds.getTable(0), "LAYER", "SA", "ID", SA_ID);
		return ds;
	}

	private String lockOf(String id) throws Exception {
		// USER_ID "All" lists every user's services, and LOCK reads "T" or "F".
		DataTable all = sys.MInfo_SelByUserId(input("SEL_USER", "USER_ID", "All")).getTable("SYS_METH_INFO");
		return all.getRow(all.containValueRowIdx("ID", id)).getString("LOCK");
	}

	@Test
	void aManagerLocksAndUnlocksServicesOfEachLayer() throws Exception {
		sys.Mngr_LockService("manager", serviceList());
		for (String id : new String[] { brId, DA_ID, SA_ID })
			assertEquals("T", lockOf(id), id);

		sys.Mngr_UnlockService("manager", serviceList());
		for (String id : new String[] { brId, DA_ID, SA_ID })
			assertEquals("F", lockOf(id), id);
	}

	@Test
	void onlyAManagerLocks() {
		// "admin" lacks the lock permission that "manager" has.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.Mngr_LockService("admin", serviceList()));
	}

	@Test
	void theQueryOfADaServiceIsExportedWithNumberedBindVariables() throws Exception {
		Path dir = home.resolve("Export");
		// SDA_ID is left empty and the service is chosen by SDA_ID2, which also names the output
		// file.
		sys.ExportQuery(input("EXPRT_QRY_PARA", "DIR_PATH", dir.toString(), "HDR_TXT", "-- exported by test", "SDA_ID", "", "SDA_ID2", DA_ID2));
		List<String> lines = Files.readAllLines(dir.resolve(DA_ID2 + ".sql"));
		// The header names group.component.service and the user, followed by HDR_TXT. The bind
		// variable is written as :V1.
		assertEquals(List.of("-- " + DA_GRP + "." + DA_COM2 + "." + DA_ID2 + " (admin)", "", "-- exported by test", "",
				"SELECT NAME FROM " + DA_TABLE + " WHERE ID = :V1;"), lines);
	}

	@Test
	void serviceXmlIsWrittenUnderServiceMetaInfo() throws Exception {
		Path meta = home.resolve("ServiceMetaInfo");
		// A missing folder is created, and the call returns true.
		assertTrue(sys.CheckServerDir(input("SYS_XML_INF", "DIRECTORY", meta.resolve("new").toString())));
		assertTrue(Files.isDirectory(meta.resolve("new")));

		// The trailing slash keeps generated paths inside ServiceMetaInfo.
		assertTrue(sys.GenerateXml(input("SYS_XML_INF", "LAYER", "BR", "COM_ID", brCom, "DIRECTORY", meta + "/")));
		assertTrue(sys.GenerateXml(input("SYS_XML_INF", "LAYER", "DA", "COM_ID", DA_COM, "DIRECTORY", meta + "/")));
		// a folder that does not exist falls back to the home's ServiceMetaInfo
		assertTrue(sys.GenerateXml(input("SYS_XML_INF", "LAYER", "SA", "COM_ID", SA_COM, "DIRECTORY", home.resolve("none").toString())));

		// Files land under layer/group/component id2/service id2.xml.
		String br = Files.readString(meta.resolve(Path.of("BR", BR_GRP, BR_COM2, BR_ID2 + ".xml")));
		// The BR service's XML names the DA service it calls by its id2.
		assertTrue(br.contains("<ServiceId>" + DA_ID2 + "</ServiceId>"), br);
		String da = Files.readString(meta.resolve(Path.of("DA", DA_GRP, DA_COM2, DA_ID2 + ".xml")));
		// Where the export writes :V1, the XML holds the value 1.
		assertTrue(da.contains("<![CDATA[SELECT NAME FROM " + DA_TABLE + " WHERE ID = 1]]>"), da);
		assertTrue(Files.exists(meta.resolve(Path.of("SA", SA_GRP, SA_COM2, SA_ID2 + ".xml"))));
	}

	@Test
	void anEmptyServerFolderIsRefused() {
		ModelingServerException e = assertThrows(ModelingServerException.class, () -> sys.CheckServerDir(input("SYS_XML_INF", "DIRECTORY", "")));
		assertEquals("Server Directory path is Empty.", e.getMessage());
	}

	@Test
	void theAdminListsAndCompressesRepositoryTables() throws Exception {
		assertTrue(sys.Repository_SelTable("admin").getTable("SYSTABLES").containValue("TABLENAME", "SYS_BM_ACT"));
		assertTrue(sys.Repository_CompressTable("admin", input("TABLE", "SCHEMANAME", "APP", "TABLENAME", "SYS_ERR", "SEQUENTIAL", "1")));
		// "brdev" is refused listing, which shows the service is restricted to admin.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.Repository_SelTable("brdev"));
	}
}
