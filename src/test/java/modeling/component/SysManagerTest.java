/*
 * Exercises SysManager's system operations directly against the test repository, which is started
 * once in @BeforeAll. Each test calls the manager methods with one-row DataSets built by
 * ServiceFixture.input. Failures are checked through the local assertFails, which needs the error
 * code in the exception's data and the exact message text, a stricter check than the fixture's
 * prefix match. Rows that no manager method can insert, such as an owned component or a flow step,
 * are seeded and removed with plain SQL. A changed policy is restored in a finally block.
 */
package modeling.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import modeling.common.ModelingServerException;
import modeling.common.Msg;
import modeling.common.MsgTbl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import repository.TestRepository;

/**
 * Log in and out, users, DB connection definitions, system info, policies, application libraries
 * and the error catalogue, called as ModelServer.executeService calls them ("admin" is the
 * session's user, appName "0"). Each test leaves the repository as it found it.
 */
class SysManagerTest {

	private final SysManager sys = new SysManager("0");

	@BeforeAll
	static void startRepository() {
		TestRepository.start();
	}

	private static void assertFails(Msg expected, Executable call) {
		ModelingServerException e = assertThrows(ModelingServerException.class, call);
		assertEquals(String.valueOf(expected.getCode()), e.data.get("MODELING_SERVER_ERROR_CODE"));
		// The whole message must match, so a message with extra detail appended fails here, though
		// it would pass ServiceFixture.assertFails.
		assertEquals(expected.getText(), e.getMessage());
	}

	// ---- log in / log out

	@Test
	void logInAndOut() throws Exception {
		// User_Auth only checks the password. User_LogIn also stamps SU_LOGI, which is read back
		// below.
		sys.User_Auth("admin", "admin");
		sys.User_LogIn("admin", "admin");
		// The upper-case "ADMIN" finds the "admin" row, so the test expects user ids to be matched
		// without regard to case.
		DataRow user = sys.User_Sel(input("SYS_USER", "SU_ID", "ADMIN")).getTable("SYS_USER").getRow(0);
		assertEquals("admin", user.getString("SU_ID"));
		assertNotNull(user.getTimestamp("SU_LOGI"));
		// A user read never carries the password column.
		assertFalse(sys.User_Sel(input("SYS_USER", "SU_ID", "admin")).getTable("SYS_USER").isExistColumn("SU_PASS"));

		sys.User_LogOut("admin");
		assertNotNull(sys.User_Sel(input("SYS_USER", "SU_ID", "admin")).getTable("SYS_USER").getRow(0).getTimestamp("SU_LOGO"));
	}

	@Test
	void wrongPasswordIsRefused() {
		assertFails(MsgTbl.ERR_AUTH_USER_PWD_INVALID, () -> sys.User_Auth("admin", "wrong"));
		// An unknown user gets the same error as a wrong password.
		assertFails(MsgTbl.ERR_AUTH_USER_PWD_INVALID, () -> sys.User_Auth("nobody", "admin"));
		// User_LogIn reports a failed password with its own code, not the code User_Auth uses.
		assertFails(MsgTbl.ERR_AUTH_USER_LOGIN_FAIL, () -> sys.User_LogIn("admin", "wrong"));
	}

	// ---- users

	@Test
	void userAddRenamePasswordsDelete() throws Exception {
		DataSet added = sys.User_Ins("admin", input("SYS_USER", "SU_ID", "dev1", "SU_PASS", "p1", "SU_NAME", "Dev One"));
		assertEquals("Dev One", added.getTable("SYS_USER").getRow(0).getString("SU_NAME"));
		assertTrue(sys.User_SelMainInfo(input("SEL_USER", "SU_ID", "")).getTable("SYS_USER").containValue("SU_ID", "dev1"));

		DataSet renamed = sys.User_UpdName("admin", input("SYS_USER", "SU_ID", "dev1", "SU_NAME", "Developer"));
		assertEquals("Developer", renamed.getTable("SYS_USER").getRow(0).getString("SU_NAME"));

		// Changing one's own password needs the old one. After the change, the old "p1" is refused
		// with the password error.
		sys.User_UpdPwd("dev1", input("SYS_USER", "SU_ID", "dev1", "SU_PASS_OLD", "p1", "SU_PASS_NEW", "p2"));
		sys.User_Auth("dev1", "p2");
		assertFails(MsgTbl.ERR_AUTH_USER_PWD_INVALID, () -> sys.User_UpdPwd("dev1", input("SYS_USER", "SU_ID", "dev1", "SU_PASS_OLD", "p1", "SU_PASS_NEW", "p3")));

		// A reset by admin sets a new password without the old one.
		sys.User_ResetPwd("admin", input("SYS_USER", "SU_ID", "dev1", "SU_PASS_NEW", "reset"));
		sys.User_Auth("dev1", "reset");

		sys.User_Del("admin", input("SYS_USER", "SU_ID", "dev1"));
		assertTrue(sys.User_Sel(input("SYS_USER", "SU_ID", "dev1")).getTable("SYS_USER").isEmpty());
		// Deleting a user that is already gone raises ERR_USER_INVALID_ID.
		assertFails(MsgTbl.ERR_USER_INVALID_ID, () -> sys.User_Del("admin", input("SYS_USER", "SU_ID", "dev1")));
	}

	@Test
	void changeOwnerMovesWhatAUserOwns() throws Exception {
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			// A BR component owned by owner1 is inserted directly, so that the ownership count for
			// owner1 is exactly 1.
			st.execute("INSERT INTO SYS_BM_OBJ (SBO_ID, SBO_ID2, SBG_NAME, SU_ID) VALUES ('OWN_OBJ', 'OWN_OBJ', 'OWN_GRP', 'owner1')");
		}
		assertEquals(1, sys.User_ExistOwnership(input("SEL_USER", "SU_ID", "owner1")).getTable("SYS_USER").getRow(0).getInt("CNT"));

		// User_ChangeOwner moves the owned rows from SU_ID to NEW_SU_ID: the counts become 0 for
		// owner1 and 1 for owner2.
		sys.User_ChangeOwner(input("SEL_USER", "SU_ID", "owner1", "NEW_SU_ID", "owner2"));
		assertEquals(0, sys.User_ExistOwnership(input("SEL_USER", "SU_ID", "owner1")).getTable("SYS_USER").getRow(0).getInt("CNT"));
		assertEquals(1, sys.User_ExistOwnership(input("SEL_USER", "SU_ID", "owner2")).getTable("SYS_USER").getRow(0).getInt("CNT"));

		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			st.execute("DELETE FROM SYS_BM_OBJ WHERE SBO_ID = 'OWN_OBJ'");
		}
	}

	@Test
	void harmlessMistakesAreRefused() {
		// Each call is refused for one reason: a wrong table name, a caller ("dev9") without
		// permission, and an id that clashes with "admin" when case is ignored.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sys.User_Ins("admin", input("OTHER", "SU_ID", "x")));
		assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.User_Ins("dev9", input("SYS_USER", "SU_ID", "x", "SU_PASS", "x", "SU_NAME", "x")));
		assertFails(MsgTbl.ERR_USER_DUPLICATED, () -> sys.User_Ins("admin", input("SYS_USER", "SU_ID", "ADMIN", "SU_PASS", "x", "SU_NAME", "x")));
	}

	// ---- DB connection definitions

	@Test
	void dbServerAddReadUpdateDelete() throws Exception {
		DataSet added = sys.Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "PG_TEST", "SS_DTYPE", "POST", "SS_DIP", "127.0.0.1", "SS_SIP", "127.0.0.1",
				"SS_DCON", "Data Source=jdbc/pg", "SS_SCON", "Data Source=jdbc/pg"), 555);
		// SS_TYPE is not part of the input but comes back as "DBMS".
		assertEquals("DBMS", added.getTable("SYS_SERV").getRow(0).getString("SS_TYPE"));
		// "pg_test" clashes with "PG_TEST", so server names are compared without regard to case.
		assertFails(MsgTbl.ERR_SERV_DUPLICATED, () -> sys.Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "pg_test", "SS_DTYPE", "POST"), 555));

		sys.Svr_Upd("admin", input("SYS_SERV", "SS_NAME", "PG_TEST", "SS_DTYPE", "MARI", "SS_DIP", "127.0.0.1", "SS_SIP", "127.0.0.1",
				"SS_DCON", "Data Source=jdbc/maria", "SS_SCON", "Data Source=jdbc/maria"), 555);
		DataRow read = sys.Svr_Sel(input("SYS_SERV", "SS_NAME", "PG_TEST")).getTable("SYS_SERV").getRow(0);
		assertEquals("MARI", read.getString("SS_DTYPE"));
		assertEquals("Data Source=jdbc/maria", read.getString("SS_DCON"));

		sys.Svr_Del("admin", input("SYS_SERV", "SS_NAME", "PG_TEST"));
		// This overload takes the server name as a plain string.
		assertTrue(sys.Svr_Sel("PG_TEST").getTable("SYS_SERV").isEmpty());
	}

	/**
	 * The connection test looks the "Data Source" of CON_STR up as a JNDI DataSource; outside a
	 * container the provider named in src/test/resources/jndi.properties serves it.
	 */
	@Test
	void connectionTestReachesPostgres() throws Exception {
		sys.DBCon_Test(input("DBINFO", "CON_STR", "Data Source=PG"));
		// An unreachable source surfaces as a raw SQLException, not as a ModelingServerException.
		assertThrows(SQLException.class, () -> sys.DBCon_Test(input("DBINFO", "CON_STR", "Data Source=CLOSED")));
	}

	// ---- system info, policies, application libraries

	@Test
	void sysInfoUpdate() throws Exception {
		DataSet ds = sys.SysInfo_Upd("admin", input("SYS_INFO", "SI_MODEL_VER", "", "SI_INST_INFO", "test", "SI_REG_EXPR", ""));
		// An empty SI_MODEL_VER comes back as "Application". The reply also carries the SYS_POLICY
		// rows, including USE_APPLIB.
		assertEquals("Application", ds.getTable("SYS_INFO").getRow(0).getString("SI_MODEL_VER"));
		assertEquals("test", ds.getTable("SYS_INFO").getRow(0).getString("SI_INST_INFO"));
		assertTrue(ds.getTable("SYS_POLICY").containValue("SP_NAME", "USE_APPLIB"));
		// This restores the system info for the other tests.
		sys.SysInfo_Upd("admin", input("SYS_INFO", "SI_MODEL_VER", "Application", "SI_INST_INFO", "", "SI_REG_EXPR", ""));
	}

	@Test
	void policiesReadAllAndUpdate() throws Exception {
		DataSet all = sys.Policy_SelAll();
		// 25 is the number of policies in the test repository, so adding a policy changes this
		// count.
		assertEquals(25, all.getTable("SYS_POLICY").getRowCount());
		// A copy is changed so that `all` keeps the original values for the restore in finally.
		DataSet changed = all.copy();
		DataTable rows = changed.getTable("SYS_POLICY");
		rows.getRow(rows.containValueRowIdx("SP_NAME", "MAX_BATCH_STATEMENT_COUNT")).setString("SP_VAL", "50");
		try {
			sys.Policy_UpdAll("admin", changed);
			DataSet one = sys.Policy_Sel(input("SYS_POLICY", "SP_NAME", "MAX_BATCH_STATEMENT_COUNT"));
			assertEquals("50", one.getTable("SYS_POLICY").getRow(0).getString("SP_VAL"));
			// A caller without permission cannot update policies.
			assertFails(MsgTbl.ERR_PERM_NOT_HAVE, () -> sys.Policy_UpdAll("dev9", changed));
		} finally {
			sys.Policy_UpdAll("admin", all);
		}
	}

	@Test
	void appLibAddReadUpdateDelete() throws Exception {
		// as ModelServer's licence check does before the first service
		sys.SetSharedPropertyForPolicy();
		// The jar is created under the repository home, so the path check below finds an existing
		// file.
		Path jar = Files.createTempFile(TestRepository.home(), "applib", ".jar");

		sys.AppLib_Ins("admin", input("SYS_APP_LIB", "SAL_ID", "LIB1", "SAL_NAME", "dataset", "SAL_DESC", "", "SAL_PATH", jar.toString(), "SAL_IMPORT", "import dataset.*;"));
		assertFails(MsgTbl.ERR_APPLIB_ID_DUPLICATED, () -> sys.AppLib_Ins("admin", input("SYS_APP_LIB", "SAL_ID", "LIB1", "SAL_NAME", "", "SAL_DESC", "", "SAL_PATH", "", "SAL_IMPORT", "")));
		sys.AppLib_Upd("admin", input("SYS_APP_LIB", "SAL_ID", "LIB1", "SAL_NAME", "dataset library", "SAL_DESC", "", "SAL_PATH", jar.toString(), "SAL_IMPORT", "import dataset.*;"));
		DataTable libs = sys.AppLib_SelAll().getTable("SYS_APP_LIB");
		assertEquals("dataset library", libs.getRow(libs.containValueRowIdx("SAL_ID", "LIB1")).getString("SAL_NAME"));
		// With LIB1 as the only library, the class path is exactly its jar path.
		assertEquals(jar.toString(), sys.AppLib_CreateClassPath());

		assertEquals("SUCC", sys.AppLib_CheckLibFilePath(input("SYS_APP_LIB", "SAL_PATH", jar.toString())).getTable("RET").getRow(0).getString("RESULT"));
		assertFails(MsgTbl.ERR_APPLIB_FILE_NOT_EXIST, () -> sys.AppLib_CheckLibFilePath(input("SYS_APP_LIB", "SAL_PATH", "/no/such.jar")));

		sys.AppLib_Del("admin", input("SYS_APP_LIB", "SAL_ID", "LIB1"));
		assertFalse(sys.AppLib_SelAll().getTable("SYS_APP_LIB").containValue("SAL_ID", "LIB1"));
	}

	// ---- error catalogue

	@Test
	void errorAddReadUpdateDelete() throws Exception {
		DataSet added = sys.Err_Ins(input("SYS_ERR", "SE_NUM", "9001", "SE_TYPE", "USER", "SE_DESC", "Item %1 is missing", "SE_CODE", "E9001"));
		// SE_NUM is sent as the string "9001" and read back as the int 9001.
		assertEquals(9001, added.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
		// The number and the code must each be unique: a repeated number gives
		// ERR_ERRC_DUPLICATED, and a repeated code gives ERR_ERRCODE_DUPLICATED.
		assertFails(MsgTbl.ERR_ERRC_DUPLICATED, () -> sys.Err_Ins(input("SYS_ERR", "SE_NUM", "9001", "SE_CODE", "E9002")));
		assertFails(MsgTbl.ERR_ERRCODE_DUPLICATED, () -> sys.Err_Ins(input("SYS_ERR", "SE_NUM", "9002", "SE_CODE", "E9001")));

		// MSG matches part of a description, so "%1 is miss" finds only the new error.
		DataSet found = sys.Err_SelAll(input("ERRMSG_SEL", "MSG", "%1 is miss"));
		assertEquals(1, found.getTable("SYS_ERR").getRowCount());
		assertEquals("E9001", sys.Err_Sel(input("SYS_ERR", "SE_NUM", "9001")).getTable("SYS_ERR").getRow(0).getString("SE_CODE"));

		DataSet updated = sys.Err_Upd(input("SYS_ERR", "SE_NUM", "9001", "SE_TYPE", "USER", "SE_DESC", "Item %1 is gone", "SE_CODE", "E9001"));
		assertEquals("Item %1 is gone", updated.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));

		// a flow step that throws the error keeps it from being deleted
		try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
			// The ERRR step's SBC_MTHD begins with the error number 9001, and that is how Err_Del
			// finds the error in use.
			st.execute("INSERT INTO SYS_BM_CMD (SBA_ID, SBC_NUM, SBC_TYPE, SBC_MTHD) VALUES ('ERR_USER', 1, 'ERRR', '9001:IN,0,NAME')");
			assertFails(MsgTbl.ERR_ERRC_INUSE, () -> sys.Err_Del(input("SYS_ERR", "SE_NUM", "9001")));
			st.execute("DELETE FROM SYS_BM_CMD WHERE SBA_ID = 'ERR_USER'");
		}
		sys.Err_Del(input("SYS_ERR", "SE_NUM", "9001"));
		// A null filter lists the whole catalogue.
		assertFalse(sys.Err_SelAll(null).getTable("SYS_ERR").containValue("SE_NUM", "9001"));
	}
}
