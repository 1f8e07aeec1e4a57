/*
 * Tests RawManager.compileSrc. For valid source it returns class bytes that define a class whose
 * method runs; for invalid source it throws an exception whose message names the class. Each test
 * calls TestRepository.home() before compiling.
 */
package modeling.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import repository.TestRepository;

class RawManagerTest {
	@Test
	void compiledBytesLoadAndRun() throws Exception {
		TestRepository.home();
		byte[] bytes = new RawManager().compileSrc("public class Act1 { public String run() { return \"ran\"; } }", "Act1", null);
		// The anonymous ClassLoader subclass reaches the protected defineClass. Each test defines
		// its class in a fresh loader.
		Class<?> c = new ClassLoader() {
			Class<?> define() { return defineClass("Act1", bytes, 0, bytes.length); }
		}.define();
		assertEquals("ran", c.getMethod("run").invoke(c.getDeclaredConstructor().newInstance()));
	}

	@Test
	void compileErrorIsTheMessage() throws Exception {
		TestRepository.home();
		// The field initializer has no expression, so compiling fails.
		Exception e = assertThrows(Exception.class, () -> new RawManager().compileSrc("public class Act2 { int x = ; }", "Act2", null));
		assertTrue(e.getMessage().contains("Act2"), e.getMessage());
	}
}
