/*
 * Checks where the repository's flows, DA services and SA services end up in SharedProperty after
 * each way of loading, on the SERVICE and TEST servers. Each test starts a fresh SvcManager on the
 * repository that services() filled once, then removes groups before loading, so only the loading
 * under test can put entries back. The SERVICE server leaves out the inactive RunHidden, while the
 * TEST server loads it. Unknown and unexposed names are refused alike, and a missing input table
 * fails as LOGIC.
 */
package running.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import common.SharedProperty;

import dataset.DataRow;
import dataset.DataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.ehcache.CacheManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import running.common.LoadCallable;
import running.exception.RunningServerException;

/**
 * Loading the services of the repository as the servers' init does: all objects at start
 * (GetObjList and SetSharedProperty, one by one or through the LoadCallable pool), or only the
 * exposed list at start and each service on its first call (the test home's
 * LOADING_ON_STARTUP=FALSE); the BR, DA and SA groups in ehcache (REPOSITORY_CACHING=TRUE).
 */
class ServiceLoadingTest {

	private static final String[] GROUPS = { "BMDataGroup", "CMDataGroup", "DMDataGroup", "OMDataGroup" };

	@BeforeAll
	static void repository() throws Exception {
		services();
	}

	private static void forget(SharedProperty sp) throws Exception {
		for (String group : GROUPS)
			sp.remove(group);
		sp.remove("ServiceList");
	}

	@Test
	void everyObjectLoadsAtStartAndOnlyActiveOnesInTheServiceServer() throws Exception {
		SvcManager sm = start("SERVICE");
		SharedProperty sp = SharedProperty.getInstance("SERVICE");
		forget(sp);

		// Each GetObjList row gives TYPE, OBJ and OBJ2 in the order SetSharedProperty takes them.
		for (DataRow row : sm.GetObjList().getTable(0).getRowArray())
			sm.SetSharedProperty(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));

		assertNotNull(sp.get("BMDataGroup", mainFlow));
		assertTrue(sp.get("CMDataGroup", mainFlow) instanceof Class);
		assertNotNull(sp.get("DMDataGroup", "RunItemsMari"));
		assertNotNull(sp.get("OMDataGroup", "RunUpper"));
		assertEquals("RunUpper", sp.get("ServiceList", "upper"));
		assertEquals(mainFlow, sp.get("ServiceList", "RunMain"));
		assertNull(sp.get("BMDataGroup", hiddenFlow));
	}

	@Test
	void theLoadPoolLoadsEveryObjectOfTheTestServerWithInactiveOnes() throws Exception {
		SvcManager sm = start("TEST");
		SharedProperty sp = SharedProperty.getInstance("TEST");
		forget(sp);

		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<>();
		DataSet objects = sm.GetObjList();
		for (DataRow row : objects.getTable(0).getRowArray()) {
			LoadCallable task = new LoadCallable(sm);
			// The context must be set before submit, because each task loads just that one object.
			task.setContext(row.getString("TYPE"), row.getString("OBJ"), row.getString("OBJ2"));
			results.add(pool.submit(task));
		}
		// get() blocks until the task ends and rethrows a failure as ExecutionException, so "S"
		// from every future means every object loaded. Shutdown comes only after all tasks have
		// finished.
		for (Future<String> f : results)
			assertEquals("S", f.get());
		pool.shutdown();

		assertNotNull(sp.get("BMDataGroup", hiddenFlow));
		assertNotNull(sp.get("CMDataGroup", innerFlow));
		assertNotNull(sp.get("DMDataGroup", "RunEcho"));
	}

	@Test
	void aServiceLoadsOnItsFirstCall() throws Exception {
		SvcManager sm = start("SERVICE");
		SharedProperty sp = SharedProperty.getInstance("SERVICE");
		// ServiceList is kept here, because the first call needs the exposed list from start to
		// find RunMain by name.
		for (String group : GROUPS)
			sp.remove(group);

		DataSet out = execute(sm, "RunMain", input("IN_DATA", "A", "abc"), "IN_DATA", "OUT_DATA");
		assertTrue(out.getTable("OUT_DATA").getRow(0).getString("R").startsWith("abc|abc-inner|ABC"));
		assertNotNull(sp.get("BMDataGroup", mainFlow));
		assertNotNull(sp.get("BMDataGroup", innerFlow));
		assertNotNull(sp.get("DMDataGroup", "RunEcho"));
		assertNotNull(sp.get("OMDataGroup", "RunUpper"));
	}

	/** Both servers keep their BR, DA and SA groups in caches of their own, made from the home's BizActorCache.xml. */
	@Test
	void theGroupsAreCachedByEhcache() throws Exception {
		execute(start("SERVICE"), "RunMain", input("IN_DATA", "A", "abc"), "IN_DATA", "OUT_DATA");
		test(start("TEST"), "RunHidden", input("IN_DATA", "A", "h"), "IN_DATA", "OUT_DATA");

		List<CacheManager> holding = new ArrayList<>();
		for (CacheManager cm : CacheManager.ALL_CACHE_MANAGERS)
			if (cm.getCache("BMDataGroup").isKeyInCache(mainFlow) || cm.getCache("BMDataGroup").isKeyInCache(hiddenFlow))
				holding.add(cm);
		assertEquals(2, holding.size());
		assertTrue(holding.get(0).getCache("DMDataGroup").isKeyInCache("RunEcho"));
	}

	@Test
	void anUnknownServiceOrAMissingInputTableIsRefused() throws Exception {
		SvcManager sm = start("SERVICE");
		Exception e = assertThrows(Exception.class, () -> execute(sm, "NoSuchService", input("IN_DATA", "A", "x"), "IN_DATA", "OUT_DATA"));
		assertEquals("Service (NoSuchService) Not Exist", e.getMessage());
		// RunHidden exists but is neither active nor exposed, so it is refused with the same
		// message as a name that does not exist.
		e = assertThrows(Exception.class, () -> execute(sm, "RunHidden", input("IN_DATA", "A", "x"), "IN_DATA", "OUT_DATA"));
		assertEquals("Service (RunHidden) Not Exist", e.getMessage());

		RunningServerException missing = assertThrows(RunningServerException.class,
				() -> execute(sm, "RunAddPg", input("OTHER", "ID", "1", "NAME", "x"), "RQSTDT", ""));
		assertEquals("This service (RunAddPg) need Input Parameter Table", missing.getMessage());
		assertEquals("LOGIC", missing.data.get("TYPE"));
	}
}
