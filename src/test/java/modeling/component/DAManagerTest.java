/*
 * Exercises DAManager against a repository that is started once for the whole class, covering
 * groups, components, table relations, diagrams and DA services with their lifecycle. The setup
 * makes sure the server definition DA_PG exists, since every component built here names it in
 * SS_NAME, and the teardown removes it. The static builders (schema, parameters, service) and the
 * ServiceFixture helpers input and add assemble the DataSets the manager takes. Each test adds its
 * objects, checks the returned tables and failures, then deletes services before components and
 * components before groups.
 */
package modeling.component;

import static modeling.component.ServiceFixture.add;
import static modeling.component.ServiceFixture.assertFails;
import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.nio.file.Files;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * Data-access groups, components (entities bound to a DB connection definition), ERD and
 * relations, called as ModelServer.executeService calls them ("admin" is the session's
 * user, appName "0"). Each test works on names of its own and removes what it made.
 */
class DAManagerTest {

	/**
	 * JUnit makes a new test instance for each test method by default, so every test gets its own
	 * DAManager, while the repository it writes to is shared.
	 */
	private final DAManager da = new DAManager("0");

	/**
	 * Runs once before any test, because every manager call below reads the repository that
	 * TestRepository.start brings up.
	 */
	@BeforeAll
	static void startRepository() throws Exception {
		TestRepository.start();
		SysManager sys = new SysManager("0");
		// DA_PG is inserted only when Svr_Sel returns no SYS_SERV row, so a repository that still
		// holds it from an earlier run is not given a second one.
		if (sys.Svr_Sel("DA_PG").getTable("SYS_SERV").isEmpty())
			sys.Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "DA_PG", "SS_DTYPE", "POST", "SS_DIP", "PG", "SS_SIP", "PG",
					"SS_DCON", "Data Source=PG", "SS_SCON", "Data Source=PG"), 555);
	}

	/**
	 * Runs after every test; the tests have already deleted their components that name DA_PG, so
	 * only the server definition is left to remove.
	 */
	@AfterAll
	static void dropConnection() throws Exception {
		new SysManager("0").Svr_Del("admin", input("SYS_SERV", "SS_NAME", "DA_PG"));
	}

	/** The schema XML of a table as the modeling client sends it: one row per column "NAME TYPE [PK]". */
	static String schema(String table, String... columns) {
		// Each column spec is split on spaces: the first token is the name, the second the type,
		// and any third token marks a key column.
		DataSet ds = new DataSet();
		DataTable t = ds.addTable(table);
		for (String c : new String[] { "COLUMN_NAME", "TYPE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "IS_NULLABLE", "PK" })
			t.addColumn(c);
		for (String column : columns) {
			// A spec with fewer than two tokens makes p[1] throw ArrayIndexOutOfBoundsException.
			String[] p = column.split(" ");
			DataRow row = t.addRow();
			row.setString("COLUMN_NAME", p[0]);
			row.setString("TYPE", p[1]);
			// Any type other than "String" maps to INTEGER with an empty length. For example, "ID
			// Int32 PK" gives INTEGER, "", IS_NULLABLE false and PK true, while "NAME String"
			// gives VARCHAR, 20, true and false.
			row.setString("DATA_TYPE", "String".equals(p[1]) ? "VARCHAR" : "INTEGER");
			row.setString("CHARACTER_MAXIMUM_LENGTH", "String".equals(p[1]) ? "20" : "");
			row.setString("IS_NULLABLE", p.length > 2 ? "false" : "true");
			row.setString("PK", p.length > 2 ? "true" : "false");
		}
		// Tests compare this text with the SDO_DATA that is read back, so the same columns must
		// always convert to the same string.
		return DotNetXmlDataSetConverter.convertFromDataSet(ds);
	}

	/** dacom_ins of a table manager component (MNGR) holding one table object. */
	DataSet addTableComponent(String id2, String group, String table, String xml) throws Exception {
		// No SDE_ID is given, so the manager assigns the COM_ID itself; the object row's SDE_ID is
		// left empty for the manager to fill. The group named here need not exist beforehand:
		// DA_CG1 is never added with DAGrp_Ins but is deleted at the end of its test.
		DataSet in = input("SYS_DM_ENT", "SDE_ID2", id2, "SDG_NAME", group, "SS_NAME", "DA_PG", "SDE_TYPE2", "MNGR", "SDE_NAME", id2 + " tables", "SDE_DESC", "");
		return da.DACom_Ins("admin", add(in, "SYS_DM_OBJ", "SDE_ID", "", "SDO_ID", table, "SDO_TYPE", "TABL", "SDO_DATA", xml, "SDO_RQST", "", "SDO_RSLT", "",
				"SDO_NAME", table, "SDO_DESC", "", "SDO_DDL", ""));
	}

	// ---- groups, components, ERD, relations

	@Test
	void groupAddRenameDelete() throws Exception {
		// The new group comes back in SYS_METH_INFO, under GRP_NAME.
		DataSet added = da.DAGrp_Ins("admin", input("SYS_DM_GRP", "SDG_NAME", "DA_G1"));
		assertEquals("DA_G1", added.getTable("SYS_METH_INFO").getRow(0).getString("GRP_NAME"));
		// adding an existing name again only reads it
		da.DAGrp_Ins("admin", input("SYS_DM_GRP", "SDG_NAME", "da_g1"));
		// The lookup under DA_G1 still finds exactly one row, so inserting the lower-case "da_g1"
		// did not add a second group.
		assertEquals(1, da.DAGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "DA_G1")).getTable("SYS_DM_GRP").getRowCount());

		da.DAGrp_Ins("admin", input("SYS_DM_GRP", "SDG_NAME", "DA_G2"));
		// Renaming onto a name that another group holds fails with ERR_GRUP_DUPLICATED.
		assertFails(MsgTbl.ERR_GRUP_DUPLICATED, () -> da.DAGrp_Upd("admin", input("SYS_DM_GRP", "SDG_NAME_OLD", "DA_G1", "SDG_NAME_NEW", "DA_G2")));
		da.DAGrp_Upd("admin", input("SYS_DM_GRP", "SDG_NAME_OLD", "DA_G1", "SDG_NAME_NEW", "DA_G3"));
		// After a successful rename, the old name finds no group.
		assertTrue(da.DAGrp_SelForAsset(input("DEPLOY_ID", "GRP_NAME", "DA_G1")).getTable("SYS_DM_GRP").isEmpty());

		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_G2"));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_G3"));
		// A second delete of the same name fails with ERR_GRUP_INVALID_NAME, because the group is
		// already gone.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_G3")));
		// The input table must be SYS_DM_GRP; a dataset that carries the right column under
		// SYS_BM_GRP fails with ERR_PARA_IN_INVALID.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> da.DAGrp_Ins("admin", input("SYS_BM_GRP", "SDG_NAME", "DA_G4")));
	}

	@Test
	void componentAddReadUpdateDelete() throws Exception {
		String xml = schema("da_t1", "ID Int32 PK", "NAME String");
		DataSet added = addTableComponent("DA_C1", "DA_CG1", "da_t1", xml);
		String id = added.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		// The generated id is the given SDE_ID2 followed by "_" and a suffix of the manager's
		// choosing.
		assertTrue(id.startsWith("DA_C1_"));
		// The schema XML is stored and returned unchanged.
		assertEquals(xml, added.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));

		DataSet read = da.DACom_Sel(input("SYS_DM_ENT", "SDE_ID", id));
		// The read joins in the component's server: the POST type and the "Data Source=PG"
		// connection both come from the DA_PG row added in the setup.
		assertEquals("POST", read.getTable("SYS_DM_ENT").getRow(0).getString("SS_DTYPE"));
		assertEquals("Data Source=PG", read.getTable("SYS_DM_ENT").getRow(0).getString("SDE_CONN"));
		assertEquals(id, da.DACom_SelById2(input("SYS_DM_ENT", "SDE_ID2", "DA_C1")).getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID"));
		assertEquals(1, da.DACom_SelForAsset(input("DEPLOY_ID", "COM_ID", id)).getTable("SYS_DM_OBJ").getRowCount());
		assertTrue(da.DACom_SelAllSYS_DM_OBJ().getTable("SYS_DM_OBJ").containValue("SDO_ID", "da_t1"));
		assertTrue(da.DM_SelTreeInfo("admin", null).getTable("SYS_DM_OBJ").containValue("SDO_ID", "da_t1"));
		// A component that admin owns is absent from the "another user" list that admin requests.
		assertFalse(da.DACom_SelAnotherUserComponentList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_DM_ENT").containValue("_COMPONENT_", id));

		// the id, another component's table and the connection are checked
		assertFails(MsgTbl.ERR_COMP_ID_DUPLICATED_DA, () -> addTableComponent("da_c1", "DA_CG1", "da_t9", xml));
		// The id DA_C9 is new, but the table da_t1 already belongs to DA_C1, so the insert fails
		// with ERR_COMP_TBL_DUPLICATED.
		assertFails(MsgTbl.ERR_COMP_TBL_DUPLICATED, () -> addTableComponent("DA_C9", "DA_CG1", "da_t1", xml));
		// NO_DB names no server definition, so the insert fails on the connection rather than on
		// the id or the table.
		assertFails(MsgTbl.ERR_SERV_INVALID_SERV_NAME, () -> da.DACom_Ins("admin", add(input("SYS_DM_ENT", "SDE_ID2", "DA_C9", "SDG_NAME", "DA_CG1", "SS_NAME", "NO_DB",
				"SDE_TYPE2", "MNGR", "SDE_NAME", "", "SDE_DESC", ""), "SYS_DM_OBJ", "SDO_ID", "da_t9")));

		// a changed schema is told before the update and marks the component's services
		String xml2 = schema("da_t1", "ID Int32 PK", "NAME String", "AGE Int32");
		// The update input addresses the component by its generated SDE_ID, not by SDE_ID2, and
		// adds the AGE column to the stored schema.
		DataSet change = add(input("SYS_DM_ENT", "SDE_ID", id, "SDE_TYPE2", "MNGR", "SS_NAME", "DA_PG", "SDE_NAME", "people", "SDE_DESC", "d", "SU_ID", "admin"),
				"SYS_DM_OBJ", "SDO_ID", "da_t1", "SDO_TYPE", "TABL", "SDO_DATA", xml2, "SDO_RQST", "", "SDO_RSLT", "", "SDO_NAME", "da_t1", "SDO_DESC", "", "SDO_DDL", "");
		// The check compares the sent schema with the stored one: "T" before the update, because
		// AGE is new.
		assertEquals("T", da.DACom_UpdChkDBSchemaChg("admin", change).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		DataSet updated = da.DACom_Upd("admin", change);
		assertEquals(xml2, updated.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));
		// After DACom_Upd stores xml2, the same input shows no difference, so the check reads the
		// stored schema and not a copy taken at insert time.
		assertEquals("F", da.DACom_UpdChkDBSchemaChg("admin", change).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		assertEquals("people", da.DACom_Sel(input("SYS_DM_ENT", "SDE_ID", id)).getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));

		da.DACom_ChangeId("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDE_ID2_NEW", "DA_C2"));
		da.DACom_ChangeName("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDE_NAME_NEW", "persons"));
		DataRow renamed = da.DACom_Sel(input("SYS_DM_ENT", "SDE_ID", id)).getTable("SYS_DM_ENT").getRow(0);
		assertEquals("DA_C2", renamed.getString("SDE_ID2"));
		assertEquals("persons", renamed.getString("SDE_NAME"));

		// The move returns the target group name; DA_CG2 was not added beforehand in this test.
		DataSet moved = da.DACom_MoveToAnGrp("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDG_NAME", "DA_CG2"));
		assertEquals("DA_CG2", moved.getTable("SYS_METH_INFO").getRow(0).getString("GRP_NAME"));
		// A group that still holds a component cannot be deleted and fails with ERR_GRUP_DEL_FAIL.
		assertFails(MsgTbl.ERR_GRUP_DEL_FAIL, () -> da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_CG2")));
		// only the owner may change the component
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> da.DACom_ChangeName("dev9", input("SYS_DM_ENT", "SDE_ID", id, "SDE_NAME_NEW", "x")));

		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", id));
		// A read of a deleted id returns empty tables rather than failing; only a second delete
		// fails, with ERR_COMP_INVALID_ID.
		assertTrue(da.DACom_Sel(input("SYS_DM_ENT", "SDE_ID", id)).getTable("SYS_DM_OBJ").isEmpty());
		assertFails(MsgTbl.ERR_COMP_INVALID_ID, () -> da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", id)));
		// Both groups are empty once the component is gone, so their deletes succeed here.
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_CG1"));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_CG2"));
	}

	@Test
	void changeOwnerHandsComponentToAnotherUser() throws Exception {
		// A second user is needed as the new owner, and it is removed at the end.
		new SysManager("0").User_Ins("admin", input("SYS_USER", "SU_ID", "da_dev", "SU_PASS", "p", "SU_NAME", "DA Dev"));
		String id = addTableComponent("DA_OWN", "DA_OG", "da_own", schema("da_own", "ID Int32 PK")).getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");

		da.DACom_ChangeOwner("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDG_NAME", "DA_OG", "SU_ID", "DA_DEV"));
		assertEquals("da_dev", da.DACom_Sel(input("SYS_DM_ENT", "SDE_ID", id)).getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"));
		// Once handed over, the component appears in admin's list of other users' components.
		assertTrue(da.DACom_SelAnotherUserComponentList(input("SYS_USER", "REQ_USER_ID", "admin")).getTable("SYS_DM_ENT").containValue("_COMPONENT_", id));
		// The target group must exist: NO_GRP fails with ERR_GRUP_INVALID_NAME before ownership is
		// looked at.
		assertFails(MsgTbl.ERR_GRUP_INVALID_NAME, () -> da.DACom_ChangeOwner("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDG_NAME", "NO_GRP", "SU_ID", "admin")));
		// Admin no longer owns the component, so even handing it back fails with
		// ERR_PERM_NOT_HAVE.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> da.DACom_ChangeOwner("admin", input("SYS_DM_ENT", "SDE_ID", id, "SDG_NAME", "DA_OG", "SU_ID", "admin")));

		// The delete must come from the new owner, da_dev.
		da.DACom_Del("da_dev", input("SYS_DM_ENT", "SDE_ID", id));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_OG"));
		new SysManager("0").User_Del("admin", input("SYS_USER", "SU_ID", "da_dev"));
	}

	@Test
	void relationsOfTablesAndTheDiagram() throws Exception {
		String dept = addTableComponent("DA_DEPT", "DA_RG", "da_dept", schema("da_dept", "DEPT_ID Int32 PK", "NAME String"))
				.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		String emp = addTableComponent("DA_EMP", "DA_RG", "da_emp", schema("da_emp", "EMP_ID Int32 PK", "DEPT_ID Int32"))
				.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");

		// The relation runs from the referencing table da_emp to the referenced table da_dept.
		// SDR_CMAP pairs a da_emp column with a da_dept column, separated by ";".
		da.DACom_InsSYS_DM_REL(input("SYS_DM_REL", "SDO_ID", "da_emp", "SDR_ID", "da_dept", "SDR_NAME", "FK_EMP_DEPT", "SDR_CMAP", "DEPT_ID;DEPT_ID"));
		// The relation is also found when selecting by the referenced table, not only by the table
		// it starts from.
		assertEquals("FK_EMP_DEPT", da.DACom_SelSYS_DM_REL(input("SYS_DM_OBJ", "SDO_ID", "da_dept")).getTable("SYS_DM_REL").getRow(0).getString("SDR_NAME"));

		// DATbl_Sel returns the component that owns the table along with the table's one relation.
		DataSet table = da.DATbl_Sel("admin", input("SYS_DM_OBJ", "SDO_ID", "da_emp"));
		assertEquals(emp, table.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID"));
		assertEquals(1, table.getTable("SYS_DM_REL").getRowCount());

		// The diagram for da_emp takes in the related table da_dept and the relation between them.
		DataSet diagram = da.DADiag_Sel("admin", add(input("SYS_DM_ENT", "SS_NAME", "DA_PG"), "SYS_DM_OBJ", "SDO_ID", "da_emp"));
		assertTrue(diagram.getTable("SYS_DM_OBJ").containValue("SDO_ID", "da_dept"));
		assertTrue(diagram.getTable("SYS_DM_REL").containValue("SDR_NAME", "FK_EMP_DEPT"));
		assertTrue(da.DM_SelTreeInfo("admin", null).getTable("SYS_DM_REL").containValue("SDR_NAME", "FK_EMP_DEPT"));

		// dropping the key column of the referencing table drops the relation with it
		DataSet change = add(input("SYS_DM_ENT", "SDE_ID", emp, "SDE_TYPE2", "MNGR", "SS_NAME", "DA_PG", "SDE_NAME", "emp", "SDE_DESC", "", "SU_ID", "admin"),
				"SYS_DM_OBJ", "SDO_ID", "da_emp", "SDO_TYPE", "TABL", "SDO_DATA", schema("da_emp", "EMP_ID Int32 PK"), "SDO_RQST", "", "SDO_RSLT", "",
				"SDO_NAME", "da_emp", "SDO_DESC", "", "SDO_DDL", "");
		da.DACom_Upd("admin", change);
		// The relation was removed with DEPT_ID, which the updated da_emp schema no longer has.
		assertTrue(da.DACom_SelSYS_DM_REL(input("SYS_DM_OBJ", "SDO_ID", "da_dept")).getTable("SYS_DM_REL").isEmpty());

		da.DACom_InsSYS_DM_REL(input("SYS_DM_REL", "SDO_ID", "da_emp", "SDR_ID", "da_dept", "SDR_NAME", "FK2", "SDR_CMAP", "EMP_ID;DEPT_ID"));
		// A relation is deleted by its pair of tables, SDO_ID and SDR_ID; its name is not needed.
		da.DACom_DelSYS_DM_REL(input("SYS_DM_REL", "SDO_ID", "da_emp", "SDR_ID", "da_dept"));
		assertTrue(da.DACom_SelSYS_DM_REL(input("SYS_DM_OBJ", "SDO_ID", "da_emp")).getTable("SYS_DM_REL").isEmpty());
		// DATbl_Sel expects its input in a SYS_DM_OBJ table, so the same column under SYS_DM_ENT
		// fails with ERR_PARA_IN_INVALID.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> da.DATbl_Sel("admin", input("SYS_DM_ENT", "SDO_ID", "da_emp")));

		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", emp));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", dept));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_RG"));
	}

	@Test
	void componentForAssetKeepsItsIdAndAddsTheConnection() throws Exception {
		// The asset input carries a ready SDE_ID and names a server, DA_ASSET_DB, that does not
		// exist yet, together with its type MARI and its connection strings.
		DataSet in = input("SYS_DM_ENT", "SDE_ID", "DA_AS_1", "SDE_ID2", "DA_AS", "SDG_NAME", "DA_AG", "SS_NAME", "DA_ASSET_DB", "SDE_TYPE", "MARI", "SDE_CONN", "Data Source=MARI",
				"SDE_NAME", "asset", "SDE_DESC", "", "SDE_CON2", "Data Source=MARI", "SDE_TYPE2", "MNGR");
		add(in, "SYS_DM_OBJ", "SDE_ID", "DA_AS_1", "SDO_ID", "da_asset", "SDO_TYPE", "TABL", "SDO_DATA", schema("da_asset", "ID Int32 PK"), "SDO_RQST", "", "SDO_RSLT", "",
				"SDO_NAME", "da_asset", "SDO_DESC", "", "SDO_DDL", "");
		// Unlike DACom_Ins, this call keeps the given SDE_ID as the COM_ID instead of generating
		// one.
		assertEquals("DA_AS_1", da.DACom_InsForAsset("admin", in).getTable("SYS_METH_INFO").getRow(0).getString("COM_ID"));
		assertEquals("MARI", new SysManager("0").Svr_Sel("DA_ASSET_DB").getTable("SYS_SERV").getRow(0).getString("SS_DTYPE"));

		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", "DA_AS_1"));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_AG"));
		new SysManager("0").Svr_Del("admin", input("SYS_SERV", "SS_NAME", "DA_ASSET_DB"));
	}

	// ---- DA services, their lifecycle

	static final String[] ACT_COLUMNS = { "SDA_ID", "SDA_ID2", "SDA_RQST", "SDA_TRGT", "SDA_RSLT", "SDA_TYPE", "SDA_NAME", "SDA_DESC", "SDE_ID", "SDA_DEBUG",
			"SDA_STAT", "SU_ID", "SDA_ORGN", "SDA_FLAG", "SDA_STMP", "SDA_CRET", "SDA_STCH", "SDA_UTST", "SDA_ITST", "SDA_TEST", "SDA_MIG", "SDA_SVC", "SDA_MOD",
			"SDA_SRC", "SDA_PROP", "SDA_LOCK", "SDA_DATA", "SDA_UPCHK" };
	/**
	 * Every command column here is a plain string; the numeric SDC_STEP and SDC_SEQ are added
	 * separately in service() with the same type code used for Int32.
	 */
	static final String[] CMD_COLUMNS = { "SDA_ID", "SDC_RAW", "SDC_PARA", "SDC_KEY", "SDC_TYPE", "SDC_DATA", "SDC_COND", "SDC_ADHOC", "SDO_ID", "SDC_OPTN",
			"SDO_NAME", "SDC_DAT2", "SDC_CON2" };

	/**
	 * The parameters a DA service keeps: SDA_RQST and SDA_RSLT name its input and output tables,
	 * SDA_DATA is the XML schema of those tables (typed columns), as ParameterManager reads them.
	 */
	static String parameters(String... outColumns) {
		DataSet ds = new DataSet();
		// IN_DATA always has the single Int32 column ID. OUT_DATA gets one column per "NAME TYPE"
		// spec: Int32 takes the same code as ID, and any other type takes the second code.
		ds.addTable("IN_DATA").addColumn("ID", 107);
		DataTable out = ds.addTable("OUT_DATA");
		for (String c : outColumns)
			out.addColumn(c.split(" ")[0], "Int32".equals(c.split(" ")[1]) ? 107 : 112);
		return DotNetXmlDataSetConverter.convertFromDataSet(ds);
	}

	/** The input of damet_ins, damet_upd and damet_modify: the service row and its SQL commands. */
	static DataSet service(String sdaId, String sdeId, String id2, String data, String... sql) {
		// An empty sdaId is what DAMet_Ins receives for a new service; DAMet_Upd and DAMet_Modify
		// get the existing id, and DAMet_InsForAsset gets the id to keep.
		DataSet ds = new DataSet();
		DataTable act = ds.addTable("SYS_DM_ACT");
		for (String c : ACT_COLUMNS)
			act.addColumn(c);
		DataRow row = act.addRow();
		row.setString("SDA_ID", sdaId);
		row.setString("SDA_ID2", id2);
		row.setString("SDE_ID", sdeId);
		row.setString("SDA_NAME", id2 + " service");
		row.setString("SDA_TYPE", "S");
		row.setString("SDA_RQST", "IN_DATA");
		row.setString("SDA_RSLT", "OUT_DATA");
		row.setString("SDA_DATA", data);
		row.setString("SU_ID", "admin");
		// SDA_UPCHK is always "F" in these inputs.
		row.setString("SDA_UPCHK", "F");
		DataTable cmd = ds.addTable("SYS_DM_CMD");
		for (String c : CMD_COLUMNS)
			cmd.addColumn(c);
		cmd.addColumn("SDC_STEP", 107);
		cmd.addColumn("SDC_SEQ", 107);
		for (int i = 0; i < sql.length; i++) {
			DataRow c = cmd.addRow();
			c.setString("SDA_ID", sdaId);
			c.setInt("SDC_STEP", 1);
			c.setInt("SDC_SEQ", i + 1);
			c.setString("SDC_TYPE", "S");
			c.setString("SDC_RAW", sql[i]);
			// Each command is bound to the ID column of the input table IN_DATA.
			c.setString("SDC_PARA", "IN_DATA.ID");
			c.setString("SDO_ID", "da_svc_t");
		}
		return ds;
	}

	/** A component of its own (no table object) for the services of one test. */
	String component(String id2, String group) throws Exception {
		// Type NONE with an empty SYS_DM_OBJ table, which has only the SDO_ID column and no rows,
		// gives a component with no table objects to hold services.
		DataSet in = input("SYS_DM_ENT", "SDE_ID2", id2, "SDG_NAME", group, "SS_NAME", "DA_PG", "SDE_TYPE2", "NONE", "SDE_NAME", id2, "SDE_DESC", "");
		in.addTable("SYS_DM_OBJ").addColumn("SDO_ID");
		return info(da.DACom_Ins("admin", in)).getString("COM_ID");
	}

	static DataSet cm(DataSet ds, String tag) {
		// Appends the CM table that activation, applying a modification and deactivation take; the
		// tag given here later appears as CM_TAG in the service's history.
		return add(ds, "CM", "CM_TAG", tag, "CM_DESC", "made by " + tag);
	}

	DataRow info(DataSet out) {
		// The manager reports ids, state and names in the first SYS_METH_INFO row.
		return out.getTable("SYS_METH_INFO").getRow(0);
	}

	@Test
	void serviceAddReadUpdateDelete() throws Exception {
		String com = component("DA_SC", "DA_SG");
		// The id comes back in the ID column and, as with components, begins with SDA_ID2 followed
		// by "_".
		String sdaId = info(da.DAMet_Ins("admin", service("", com, "DA_SVC1", parameters("ID Int32", "NAME String"), "SELECT ID, NAME FROM DA_SVC_T WHERE ID = ?"))).getString("ID");
		assertTrue(sdaId.startsWith("DA_SVC1_"));

		DataSet read = da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId));
		// A newly added service is in state "C".
		assertEquals("C", read.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"));
		assertEquals(parameters("ID Int32", "NAME String"), read.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));
		assertEquals("SELECT ID, NAME FROM DA_SVC_T WHERE ID = ?", read.getTable("SYS_DM_CMD").getRow(0).getString("SDC_RAW"));
		assertEquals(sdaId, da.DAMet_SelById2(input("SYS_DM_ACT", "SDA_ID2", "DA_SVC1")).getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
		// No test cases and no callers exist yet, so both tables are empty.
		assertTrue(da.DAMet_SelForAsset(input("DEPLOY_ID", "ID", sdaId)).getTable("SYS_DM_TEST").isEmpty());
		assertTrue(da.DAMet_SelCaller(input("SYS_DM_ACT", "SDA_ID", sdaId)).getTable("SYS_BM_ACT").isEmpty());
		// SDA_ID2 values compare without regard to case: "da_svc1" clashes with DA_SVC1.
		assertFails(MsgTbl.ERR_SERV_ID_DUPLICATED_DA, () -> da.DAMet_Ins("admin", service("", com, "da_svc1", parameters("ID Int32"), "SELECT 1")));

		// The update replaces the whole command list and the parameters: two commands now, with
		// one output column.
		da.DAMet_Upd("admin", service(sdaId, com, "DA_SVC1", parameters("ID Int32"), "SELECT ID FROM DA_SVC_T", "UNION SELECT 2"));
		read = da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId));
		assertEquals(2, read.getTable("SYS_DM_CMD").getRowCount());
		assertEquals(parameters("ID Int32"), read.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));

		da.DAMet_ChangeId("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDA_ID2_NEW", "DA_SVC1B"));
		// DAMet_ChangeName returns the new name in the NAME column.
		assertEquals("renamed", info(da.DAMet_ChangeName("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDA_NAME_NEW", "renamed"))).getString("NAME"));
		assertEquals("DA_SVC1B", da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId)).getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
		// As with components, only the owner may rename the service.
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> da.DAMet_ChangeName("dev9", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDA_NAME_NEW", "x")));

		// the select list of a query, read from the target database without rows
		DataSet columns = da.DAMet_GetAdHocSelectColumn(input("OUTPARA_CHK", "SDE_ID", com, "QRY", "SELECT 1 AS ONE, 'a' AS TWO"));
		assertEquals(2, columns.getTable("RSLTDT").getColumnCount());

		da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", sdaId));
		assertTrue(da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", sdaId)).getTable("SYS_DM_ACT").isEmpty());
		// A second delete fails with ERR_METH_INVALID_ID, because the service is already gone.
		assertFails(MsgTbl.ERR_METH_INVALID_ID, () -> da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", sdaId)));
		// A service insert without a SYS_DM_ACT table fails with ERR_PARA_IN_INVALID.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> da.DAMet_Ins("admin", input("SYS_DM_CMD", "SDA_ID", "x")));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", com));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_SG"));
	}

	@Test
	void serviceCopyMoveAndHandOver() throws Exception {
		new SysManager("0").User_Ins("admin", input("SYS_USER", "SU_ID", "da_dev2", "SU_PASS", "p", "SU_NAME", "DA Dev 2"));
		String com1 = component("DA_MC1", "DA_MG");
		String com2 = component("DA_MC2", "DA_MG");
		String sdaId = info(da.DAMet_Ins("admin", service("", com1, "DA_MSVC", parameters("ID Int32"), "SELECT 1"))).getString("ID");

		String copy = info(da.DAMet_Copy("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDE_ID", com2, "SDA_ID2_NEW", "DA_MSVC_COPY"))).getString("ID");
		DataSet copied = da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", copy));
		assertEquals(sdaId, copied.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ORGN"));
		assertEquals("SELECT 1", copied.getTable("SYS_DM_CMD").getRow(0).getString("SDC_RAW"));
		// DA_MSVC is still held by the source in com1, so the copy into com2 fails: SDA_ID2 is
		// unique across components, not only within one.
		assertFails(MsgTbl.ERR_SERV_ID_DUPLICATED_DA, () -> da.DAMet_Copy("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDE_ID", com2, "SDA_ID2_NEW", "DA_MSVC")));

		// The moved service keeps its SDA_ID and now reports com2 as its component.
		assertEquals(com2, info(da.DAMet_MoveToAnotherComponent("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "SDE_ID", com2))).getString("COM_ID"));

		// another user's service: listed, copied into one's own component, or taken over
		da.DACom_ChangeOwner("admin", input("SYS_DM_ENT", "SDE_ID", com1, "SDG_NAME", "DA_MG", "SU_ID", "da_dev2"));
		// Once da_dev2 owns com1, da_dev2 can add services there; "theirs" belongs to da_dev2.
		String theirs = info(da.DAMet_Ins("da_dev2", service("", com1, "DA_THEIRS", parameters("ID Int32"), "SELECT 2"))).getString("ID");
		// "All" as the requested user lists services of every other user.
		assertTrue(da.DAMet_SelAnotherUserMethodList("admin", input("SYS_USER", "REQ_USER_ID", "All")).getTable("SYS_METH_INFO").containValue("ID", theirs));
		assertTrue(da.DAMet_SelAnotherUserMethodListForChgOwner("admin", input("SYS_USER", "REQ_USER_ID", "da_dev2")).getTable("SYS_METH_INFO").containValue("ID", theirs));
		// Copying another user's service gives a new service in the caller's component, owned by
		// the caller, and leaves the original in place.
		String mine = info(da.DAMet_CopyAnotherUserMethod("admin", input("SYS_DM_ACT", "SDA_ID", theirs, "SDE_ID_NEW", com2, "SDA_ID2_NEW", "DA_MINE"))).getString("ID");
		assertEquals("admin", da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", mine)).getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));
		da.DAMet_GetAnotherUserMethod("admin", input("SYS_DM_ACT", "SDA_ID", theirs, "SDE_ID_NEW", com2, "SU_ID", "admin"));
		DataRow taken = da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", theirs)).getTable("SYS_DM_ACT").getRow(0);
		assertEquals("admin", taken.getString("SU_ID"));
		assertEquals(com2, taken.getString("SDE_ID"));

		// Admin can delete all four services, because "theirs" now belongs to admin.
		for (String id : new String[] { sdaId, copy, mine, theirs })
			da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", id));
		// com1 is still da_dev2's, so da_dev2 must delete it.
		da.DACom_Del("da_dev2", input("SYS_DM_ENT", "SDE_ID", com1));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", com2));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_MG"));
		new SysManager("0").User_Del("admin", input("SYS_USER", "SU_ID", "da_dev2"));
	}

	/** The reads and rewrites of DA services that compare, convert and deploy tools use. */
	@Test
	void serviceForAssetCompareRawAndConvert() throws Exception {
		String com = component("DA_AC", "DA_AG2");
		// The SDA_ID is set in advance, because DAMet_InsForAsset keeps the given id.
		DataSet asset = service("DA_ASVC_1", com, "DA_ASVC", parameters("ID Int32"), "SELECT 1", "UNION SELECT 2");
		asset.getTable("SYS_DM_ACT").getRow(0).setString("SDA_STAT", "C");
		// Only the second command is marked for conversion.
		asset.getTable("SYS_DM_CMD").getRow(1).setString("SDC_CON2", "Y");
		add(asset, "SYS_DM_TEST", "SDA_ID", "DA_ASVC_1", "SDT_SEQ", "", "SDT_CRET", "", "SU_ID", "", "SDT_DESC", "case 1", "SDT_RLT", "Y", "SDT_DATA", "<x/>",
				"SDT_UDEF1", "", "SDT_UDEF2", "", "SDT_UDEF3", "", "SDT_UDEF4", "", "SDT_UDEF5", "", "SDT_UTST", null);
		assertEquals("DA_ASVC_1", info(da.DAMet_InsForAsset("admin", asset)).getString("ID"));
		assertEquals("case 1", da.DAMet_SelForAsset(input("DEPLOY_ID", "ID", "DA_ASVC_1")).getTable("SYS_DM_TEST").getRow(0).getString("SDT_DESC"));
		// A different SDA_ID with the same SDA_ID2 still fails as a duplicate.
		assertFails(MsgTbl.ERR_SERV_ID_DUPLICATED_DA, () -> da.DAMet_InsForAsset("admin", service("DA_ASVC_2", com, "DA_ASVC", parameters("ID Int32"), "SELECT 1")));

		// With TYPE "COM", the services of the component named in ID2 are selected; with "ALL",
		// every service is.
		assertEquals("DA_ASVC_1", first(da.DAMet_SelForCompare(input("SVC_LIST", "TYPE", "COM", "ID2", "DA_AC")), "SYS_DM_ACT", "SDA_ID"));
		assertTrue(da.DAMet_SelForCompare(input("SVC_LIST", "TYPE", "ALL")).getTable("SYS_DM_ACT").containValue("SDA_ID", "DA_ASVC_1"));
		// DAMet_SelRaw returns one SVC_INFO row per command: two here.
		assertEquals(2, da.DAMet_SelRaw(input("CUR", "ID", "DA_ASVC_1")).getTable("SVC_INFO").getRowCount());

		// the commands to convert (SDC_CON2 = Y) are read and rewritten by sequence
		assertTrue(da.DAMet_SelSYS_DM_ACT_ForConvert().getTable("SYS_DM_ACT").containValue("SDA_ID", "DA_ASVC_1"));
		DataSet convert = da.DAMet_SelSYS_DM_CMD_ForConvert(input("SYS_DM_CMD", "SDA_ID", "DA_ASVC_1"));
		// Only the command with SDC_CON2 "Y" is returned.
		assertEquals(1, convert.getTable("SYS_DM_CMD").getRowCount());
		convert.getTable("SYS_DM_CMD").getRow(0).setString("SDC_RAW", "UNION SELECT 3");
		da.DAMet_UpdSYS_DM_CMD_ForConvert(convert);
		assertEquals("UNION SELECT 3", da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", "DA_ASVC_1")).getTable("SYS_DM_CMD").getRow(1).getString("SDC_RAW"));

		da.DAMet_Del("admin", input("SYS_DM_ACT", "SDA_ID", "DA_ASVC_1"));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", com));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_AG2"));
	}

	static String first(DataSet ds, String table, String column) {
		// Reads a column from the first row of the named table.
		return ds.getTable(table).getRow(0).getString(column);
	}

	/** damet_utest records the result of a test run as the case does after TestSyncServer ran it. */
	void tested(String sdaId, String result) throws Exception {
		// An empty SDT_SEQ is sent with each recorded result.
		da.DAMet_UTest("admin", input("DA_TEST", "SDA_ID", sdaId, "SDT_RLT", result, "SDT_SEQ", ""));
	}

	@Test
	void serviceLifecycle() throws Exception {
		String com = component("DA_LC", "DA_LG");
		String sdaId = info(da.DAMet_Ins("admin", service("", com, "DA_LSVC", parameters("ID Int32"), "SELECT 1"))).getString("ID");
		DataSet id = input("SYS_DM_ACT", "SDA_ID", sdaId);

		// activation needs a passed test after the last change
		assertFails(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST, () -> da.DAMet_Activate("admin", cm(input("SYS_DM_ACT", "SDA_ID", sdaId), "v1")));
		// Recording a passed result makes the next activation succeed.
		tested(sdaId, "Y");
		assertEquals("A", info(da.DAMet_Activate("admin", cm(input("SYS_DM_ACT", "SDA_ID", sdaId), "v1"))).getString("STAT"));
		// An active service ("A") can be neither updated nor deleted; changes go through
		// DAMet_Modify.
		assertFails(MsgTbl.ERR_METH_UPD_FAIL_STAT, () -> da.DAMet_Upd("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32"), "SELECT 9")));
		assertFails(MsgTbl.ERR_METH_DEL_FAIL_STAT, () -> da.DAMet_Del("admin", id));
		da.DAMet_ChkStepEnable(id);

		// Registering and unregistering switch the SVC flag between "Y" and "N".
		assertEquals("Y", info(da.DAMet_RegisterInBS("admin", id)).getString("SVC"));
		assertEquals("N", info(da.DAMet_UnregisterFromBS("admin", id)).getString("SVC"));

		// modify: a working copy (M) beside the active service, then apply it
		assertEquals("F", da.DAMet_ModifyChkInOutParaChg("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32"), "SELECT 2"))
				.getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		assertEquals("T", da.DAMet_ModifyChkInOutParaChg("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32", "NAME String"), "SELECT 2"))
				.getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		// The modification is a separate working copy in state "M"; SRC carries its id.
		DataRow mod = info(da.DAMet_Modify("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32", "NAME String"), "SELECT 2, 'b'")));
		assertEquals("M", mod.getString("STAT"));
		String modId = mod.getString("SRC");
		// A service that already has a working copy cannot be modified again.
		assertFails(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD, () -> da.DAMet_Modify("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32"), "SELECT 3")));
		// The working copy needs a passed test of its own before it can be applied.
		tested(modId, "Y");
		assertEquals("T", da.DAMet_ApplyModificationChkInOutParaChg("admin", input("SYS_DM_ACT", "SDA_ID", modId)).getTable("CHK_RLT").getRow(0).getString("IS_CHANGED"));
		DataRow applied = info(da.DAMet_ApplyModification("admin", cm(input("SYS_DM_ACT", "SDA_ID", modId), "v2")));
		// Applying folds the copy back into the original id, which stays active and now runs the
		// copy's command.
		assertEquals(sdaId, applied.getString("ID"));
		assertEquals("A", applied.getString("STAT"));
		assertEquals("SELECT 2, 'b'", da.DAMet_Sel(id).getTable("SYS_DM_CMD").getRow(0).getString("SDC_RAW"));

		// a modification may also be cancelled
		String mod2 = info(da.DAMet_Modify("admin", service(sdaId, com, "DA_LSVC", parameters("ID Int32"), "SELECT 4"))).getString("SRC");
		da.DAMet_CancelModification("admin", input("SYS_DM_ACT", "SDA_ID", mod2));
		assertTrue(da.DAMet_Sel(input("SYS_DM_ACT", "SDA_ID", mod2)).getTable("SYS_DM_ACT").isEmpty());
		assertNull(da.DAMet_Sel(id).getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));

		// history: one version per activation and applied modification, tags, roll back to the first
		DataTable history = da.DAMet_SelHistoryList(id).getTable("SYS_DM_ACT_CM");
		// Two versions exist, one from activation and one from the applied modification, and the
		// newest, "v2", comes first.
		assertEquals(2, history.getRowCount());
		assertEquals("v2", history.getRow(0).getString("CM_TAG"));
		// The tag of the older version, row 1, is replaced with "first"; DAMet_Sel_CM then returns
		// it as SDA_TAG with that version's commands.
		da.DAMet_UpdTag("admin", add(input("SYS_DM_ACT", "SDA_ID", sdaId), "CM", "CM_TAG", "first", "CM_NO", history.getRow(1).getString("CM_NO")));
		DataSet first = da.DAMet_Sel_CM(input("SYS_DM_ACT_CM", "SDA_ID", sdaId, "CM_NO", history.getRow(1).getString("CM_NO")));
		assertEquals("first", first.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TAG"));
		assertEquals("SELECT 1", first.getTable("SYS_DM_CMD").getRow(0).getString("SDC_RAW"));
		// Rolling back restores the first version's command and adds a third history entry rather
		// than removing later ones.
		da.DAMet_Rollback("admin", input("SYS_DM_ACT", "SDA_ID", sdaId, "CM_NO", history.getRow(1).getString("CM_NO"), "CM_TAG", "first"));
		assertEquals("SELECT 1", da.DAMet_Sel(id).getTable("SYS_DM_CMD").getRow(0).getString("SDC_RAW"));
		assertEquals(3, da.DAMet_SelHistoryList(id).getTable("SYS_DM_ACT_CM").getRowCount());

		// check out and in
		assertEquals("admin", info(da.DAMet_CheckOut("admin", id)).getString("LOCK"));
		// Check-out stores the user in LOCK, and check-in clears it to null.
		assertNull(info(da.DAMet_CheckIn("admin", id)).getString("LOCK"));

		assertEquals("C", info(da.DAMet_Deactivate("admin", cm(input("SYS_DM_ACT", "SDA_ID", sdaId), "off"))).getString("STAT"));
		assertFails(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED, () -> da.DAMet_ChkStepEnable(id));
		da.DAMet_Del("admin", id);
		// Deleting the service also removes its History/DA directory under the repository home.
		assertFalse(Files.exists(TestRepository.home().resolve("History/DA/" + sdaId)));
		da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", com));
		da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DA_LG"));
	}
}
