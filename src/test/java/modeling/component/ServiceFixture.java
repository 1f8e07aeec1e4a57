package modeling.component;

import static org.junit.jupiter.api.Assertions.*;

import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.sql.Connection;
import java.sql.Statement;

import modeling.common.ModelingServerException;
import modeling.common.Msg;
import modeling.common.ParameterManager;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.function.Executable;

import repository.TestRepository;

/**
 * Test support: an active BR, DA and SA service with their groups and components, made through
 * the modeling managers as the client makes them (the DA and SA ones as asset imports), and the
 * input helpers of the modeling, controlling and running tests. The BR flow is STRT -> DATA (the
 * DA service) -> EXPR -> ENDD. As a test class's extension (@ExtendWith), it creates the services
 * before the class's tests and removes them after.
 */
public final class ServiceFixture implements BeforeAllCallback, AfterAllCallback {

	static final String BR_GRP = "FX_BR", DA_GRP = "FX_DA", SA_GRP = "FX_SA";
	static final String DA_COM = "FxDaEnt_1", DA_COM2 = "FxDaEnt", SA_COM = "FxSaCls_1", SA_COM2 = "FxSaCls";
	static final String DA_ID = "FxDa_1", DA_ID2 = "FxDa", SA_ID = "FxSa_1", SA_ID2 = "FxSa", BR_ID2 = "FxFlow", BR_COM2 = "FxBrCom";
	static final String DB = "FX_DB", DA_TABLE = "FX_TABLE";
	static final String DA_DATA = schema("DA_IN", "ID", "DA_OUT", "NAME");
	public static final String EXPR = "OUT_DATA.addRow().setString(\"R\", IN_DATA.getRow(0).getString(\"A\"));";

	/** Set by create(). */
	static String brCom, brId;

	private ServiceFixture() {
	}

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		create();
	}

	@Override
	public void afterAll(ExtensionContext context) throws Exception {
		remove();
	}

	/** The repository, the policies as the licence check loads them, and the three services. */
	static void create() throws Exception {
		TestRepository.start();
		new SysManager("0").SetSharedPropertyForPolicy();

		DataSet ent = input("SYS_DM_ENT", "SDE_ID", DA_COM, "SDE_ID2", DA_COM2, "SDG_NAME", DA_GRP, "SS_NAME", DB, "SDE_TYPE", "POST", "SDE_CONN", "",
				"SDE_NAME", "da component", "SDE_DESC", "", "SDE_CON2", "", "SDE_TYPE2", "MNGR");
		ent.merge(input("SYS_DM_OBJ", "SDE_ID", DA_COM, "SDO_ID", DA_TABLE, "SDO_TYPE", "TABL", "SDO_DATA", schema(DA_TABLE, "ID", DA_TABLE + "_2", "NAME"),
				"SDO_RQST", "", "SDO_RSLT", "", "SDO_NAME", DA_TABLE, "SDO_DESC", "", "SDO_DDL", "").getTable(0));
		new DAManager("0").DACom_InsForAsset("admin", ent);

		DataSet da = new DataSet();
		row(da.addTable(columns("SYS_DM_ACT", "SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A, SYS_DM_ACT_EXT B")), "SDA_ID", DA_ID, "SDA_ID2", DA_ID2,
				"SDA_NAME", "da service", "SDE_ID", DA_COM, "SDA_RQST", "DA_IN", "SDA_RSLT", "DA_OUT", "SDA_DATA", DA_DATA, "SDA_STAT", "A", "SDA_SVC", "N");
		row(da.addTable(columns("SYS_DM_CMD", "SELECT * FROM SYS_DM_CMD")), "SDA_ID", DA_ID, "SDC_SEQ", 1, "SDC_STEP", 1, "SDC_TYPE", "SQL",
				"SDO_ID", DA_TABLE, "SDC_RAW", "SELECT NAME FROM " + DA_TABLE + " WHERE ID = ?", "SDC_ADHOC", "SELECT NAME FROM " + DA_TABLE + " WHERE ID = 1");
		new DAManager("0").DAMet_InsForAsset("admin", da);

		new SAManager("0").SACom_InsForAsset("admin", input("SYS_OM_CLS", "SOC_ID", SA_COM, "SOC_ID2", SA_COM2, "SOG_NAME", SA_GRP, "SOC_PATH", "fx/sa.jar",
				"SOC_NAME", "sa component", "SOC_DESC", "", "SS_NAME", "", "SOC_TYPE", "JAVA", "SOC_SRC", "", "SOC_API", "", "SOC_USING", ""));
		DataSet sa = new DataSet();
		row(sa.addTable(columns("SYS_OM_ACT", "SELECT * FROM SYS_OM_ACT")), "SOA_ID", SA_ID, "SOA_ID2", SA_ID2, "SOA_NAME", "sa service", "SOC_ID", SA_COM,
				"SOA_RQST", "SA_IN", "SOA_RSLT", "SA_OUT", "SOA_DATA", schema("SA_IN", "K", "SA_OUT", "V"), "SOA_STAT", "A", "SOA_SVC", "N");
		new SAManager("0").SAMet_InsForAsset("admin", sa);

		BRManager br = new BRManager("0");
		brCom = br.BRCom_Ins("admin", input("SYS_BM_OBJ", "SBO_ID2", BR_COM2, "SBG_NAME", BR_GRP, "SBO_NAME", "br component", "SBO_TYPE", "", "SBO_DESC", ""))
				.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		brId = br.BRMet_Ins("admin", flow(DA_ID, brCom, "", BR_ID2, BR_ID2, EXPR)).getTable("SYS_METH_INFO").getRow(0).getString("ID");
		// activated after a passed unit test, as the test policy wants
		br.BRMet_UTest("admin", input("BR_TEST", "SBA_ID", brId, "SBT_RLT", "Y", "SBT_SEQ", ""));
		DataSet activate = input("SYS_BM_ACT", "SBA_ID", brId);
		activate.merge(input("CM", "CM_TAG", "v1", "CM_DESC", "by test").getTable(0));
		br.BRMet_Activate("admin", activate);
	}

	/** Removes what create() made. */
	static void remove() throws Exception {
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			for (String t : new String[] { "SYS_BM_ACT_EXT", "SYS_BM_ACT_DISP", "SYS_BM_CMD", "SYS_BM_CMD_DISP", "SYS_BM_NXT", "SYS_BM_NXT_DISP",
					"SYS_BM_PRE", "SYS_BM_PRE_MAPP", "SYS_BM_POS", "SYS_BM_POS_MAPP", "SYS_BM_TEST", "SYS_BM_ACT" })
				st.execute("DELETE FROM " + t + " WHERE SBA_ID IN (SELECT SBA_ID FROM SYS_BM_ACT WHERE SBO_ID = '" + brCom + "')");
			st.execute("DELETE FROM SYS_BM_OBJ WHERE SBO_ID = '" + brCom + "'");
			st.execute("DELETE FROM SYS_BM_GRP WHERE SBG_NAME = '" + BR_GRP + "'");
			st.execute("DELETE FROM SYS_DM_OBJ WHERE SDE_ID = '" + DA_COM + "'");
			for (String t : new String[] { "SYS_DM_ACT_EXT", "SYS_DM_CMD", "SYS_DM_TEST" })
				st.execute("DELETE FROM " + t + " WHERE SDA_ID IN (SELECT SDA_ID FROM SYS_DM_ACT WHERE SDE_ID = '" + DA_COM + "')");
			st.execute("DELETE FROM SYS_DM_ACT WHERE SDE_ID = '" + DA_COM + "'");
			st.execute("DELETE FROM SYS_DM_ENT WHERE SDE_ID = '" + DA_COM + "'");
			st.execute("DELETE FROM SYS_DM_GRP WHERE SDG_NAME = '" + DA_GRP + "'");
			st.execute("DELETE FROM SYS_SERV WHERE SS_NAME = '" + DB + "'");
			st.execute("DELETE FROM SYS_OM_TEST WHERE SOA_ID IN (SELECT SOA_ID FROM SYS_OM_ACT WHERE SOC_ID = '" + SA_COM + "')");
			st.execute("DELETE FROM SYS_OM_ACT WHERE SOC_ID = '" + SA_COM + "'");
			st.execute("DELETE FROM SYS_OM_CLS WHERE SOC_ID = '" + SA_COM + "'");
			st.execute("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = '" + SA_GRP + "'");
		}
	}

	// ---- input helpers

	/** A DataSet with one table of one row: name, value, name, value, ... */
	public static DataSet input(String table, String... nameValues) {
		return add(new DataSet(), table, nameValues);
	}

	/** Adds a table of one row to ds. */
	public static DataSet add(DataSet ds, String table, String... nameValues) {
		DataTable t = ds.addTable(table);
		for (int i = 0; i < nameValues.length; i += 2)
			t.addColumn(nameValues[i]);
		DataRow row = t.addRow();
		for (int i = 0; i < nameValues.length; i += 2)
			row.setString(nameValues[i], nameValues[i + 1]);
		return ds;
	}

	/** ds with the first table of more added. */
	public static DataSet and(DataSet ds, DataSet more) {
		ds.merge(more.getTable(0));
		return ds;
	}

	/** An empty table with the repository columns of the select, as the client has them from a read. */
	public static DataTable columns(String name, String select) throws Exception {
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			return ResultSetReader.read(name, st.executeQuery(select + " WHERE 1 = 0"));
		}
	}

	public static DataRow row(DataTable t, Object... nameValues) {
		return row(t.addRow(), nameValues);
	}

	public static DataRow row(DataRow r, Object... nameValues) {
		for (int i = 0; i < nameValues.length; i += 2)
			r.setObject((String) nameValues[i], nameValues[i + 1]);
		return r;
	}

	/** The XML schema of a service's tables, of string columns (SBA_DATA/SDA_DATA): table, column, table, column, ... */
	public static String schema(String... tableColumns) {
		DataSet ds = new DataSet();
		for (int i = 0; i < tableColumns.length; i += 2)
			(ds.isExistTable(tableColumns[i]) ? ds.getTable(tableColumns[i]) : ds.addTable(tableColumns[i])).addColumn(tableColumns[i + 1]);
		return DotNetXmlDataSetConverter.convertFromDataSet(ds);
	}

	/**
	 * The tables the client sends for a flow STRT(1) -> DATA(2) -> EXPR(3) -> ENDD(4): the DATA
	 * step calls the DA service daId (in DA_IN, out DA_OUT, of the schema DA_DATA), the EXPR step
	 * runs expr.
	 */
	static DataSet flow(String daId, String comId, String sbaId, String id2, String name, String expr) throws Exception {
		DataSet ds = new DataSet();
		DataTable act = ds.addTable(columns("SYS_BM_ACT", "SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A, SYS_BM_ACT_EXT B"));
		act.addColumn("SBA_UPCHK");
		row(act, "SBA_ID", sbaId, "SBA_ID2", id2, "SBA_NAME", name, "SBO_ID", comId, "SU_ID", "admin", "SBA_LANG", "JAVA",
				"SBA_RQST", "IN_DATA", "SBA_RSLT", "OUT_DATA", "SBA_DATA", schema("IN_DATA", "A", "OUT_DATA", "R"), "SBA_UPCHK", "F");
		for (String t : new String[] { "SYS_BM_ACT_DISP", "SYS_BM_CMD", "SYS_BM_CMD_DISP", "SYS_BM_PRE", "SYS_BM_PRE_MAPP", "SYS_BM_POS",
				"SYS_BM_POS_MAPP", "SYS_BM_NXT", "SYS_BM_NXT_DISP" })
			ds.addTable(columns(t, "SELECT * FROM " + t));
		row(ds.getTable("SYS_BM_ACT_DISP"), "SBA_ID", sbaId, "SBAD_GRID", "20", "SBAD_RATE", "100");

		DataTable cmd = ds.getTable("SYS_BM_CMD");
		row(cmd, "SBA_ID", sbaId, "SBC_NUM", 1, "SBC_TYPE", "STRT");
		// the step's parameter map, as ParameterManager builds it from the DA service's in/out schema
		row(cmd, "SBA_ID", sbaId, "SBC_NUM", 2, "SBC_TYPE", "DATA", "SBC_MTHD", daId, "SBC_RQST", "DA_IN", "SBC_RSLT", "DA_OUT",
				"SBC_SUBS", DotNetXmlDataSetConverter.convertFromDataSet(ParameterManager.CreateInOutPara("DA_IN", "DA_OUT", DA_DATA)));
		row(cmd, "SBA_ID", sbaId, "SBC_NUM", 3, "SBC_TYPE", "EXPR", "SBC_RAW", expr);
		row(cmd, "SBA_ID", sbaId, "SBC_NUM", 4, "SBC_TYPE", "ENDD");
		for (int num = 1; num <= 4; num++) {
			row(ds.getTable("SYS_BM_CMD_DISP"), "SBA_ID", sbaId, "SBC_NUM", num, "SBCD_TYPE", cmd.getRow(num - 1).getString("SBC_TYPE"), "SBCD_CELL", num + ",1");
			if (num < 4) {
				row(ds.getTable("SYS_BM_NXT"), "SBA_ID", sbaId, "SBC_NUM", num, "SBN_NUM", num + 1);
				row(ds.getTable("SYS_BM_NXT_DISP"), "SBA_ID", sbaId, "SBC_NUM", num, "SBN_NUM", num + 1);
			}
		}
		return ds;
	}

	static void assertFails(Msg expected, Executable call) {
		ModelingServerException e = assertThrows(ModelingServerException.class, call);
		assertEquals(String.valueOf(expected.getCode()), e.data.get("MODELING_SERVER_ERROR_CODE"));
		assertTrue(e.getMessage().startsWith(expected.getText()), e.getMessage());
	}
}
