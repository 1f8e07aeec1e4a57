package running.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import dataset.DataSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import running.exception.RunningServerException;

/**
 * BR flows compiled at model time (BRMet_Ins compiles them into SYS_BM_ACT_EXT.SBA_ASSY), loaded
 * by ByteClassLoader on their first call and run by the SERVICE server's SvcManager: DATA (a DA
 * service on PostgreSQL), BISN (a nested flow), OCOM (an SA class from a jar), INTL (a dynamic
 * call), LOOP, SWCH and EXPR through the generated methods, ERRR, and MultiThread steps.
 */
class BizFlowTest {

	private static final String IN = "IN_DATA";
	private static final String OUT = "OUT_DATA";

	private static SvcManager server;

	@BeforeAll
	static void startServer() throws Exception {
		services();
		server = start("SERVICE");
	}

	@Test
	void aFlowRunsItsStepsToTheEnd() throws Exception {
		DataSet out = execute(server, "RunMain", input(IN, "A", "abc"), IN, OUT);
		// DATA | BISN | OCOM | LOOP count | INTL
		assertEquals("abc|abc-inner|ABC|3|intl", out.getTable(OUT).getRow(0).getString("R"));
		assertFalse(out.isExistTable(IN));
	}

	@Test
	void anErrorStepGivesAUserErrorWithItsText() throws Exception {
		RunningServerException e = assertThrows(RunningServerException.class, () -> execute(server, "RunMain", input(IN, "A", "zzz"), IN, OUT));
		assertEquals("USER", e.data.get("TYPE"));
		assertEquals("Value zzz is refused", e.getMessage());
		assertEquals("RUN_REFUSED", e.data.get("CODE"));
	}

	/** A test run, whose debug table tells each collected thread. */
	@Test
	void multiThreadStepsRunInParallelAndAreCollected() throws Exception {
		DataSet out = test(start("TEST"), "RunParallel", input(IN, "A", "p"), IN, OUT);
		assertEquals("p-1|p-2", out.getTable(OUT).getRow(0).getString("R"));
		assertTrue(out.getTable("BIZACTOR_EXEC_DEBUG").containValue("MESSAGE", "MultiThread was processed. (RunParallel:3)"));
		assertTrue(out.getTable("BIZACTOR_EXEC_DEBUG").containValue("MESSAGE", "MultiThread was processed. (RunParallel:4)"));
	}
}
