package modeling.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RawManagerTest {
	@TempDir
	Path home;

	@Test
	void compiledBytesLoadAndRun() throws Exception {
		System.setProperty("BIZACTOR_HOME", home.toString());
		byte[] bytes = new RawManager().compileSrc("public class Act1 { public String run() { return \"ran\"; } }", "Act1", null);
		Class<?> c = new ClassLoader() {
			Class<?> define() { return defineClass("Act1", bytes, 0, bytes.length); }
		}.define();
		assertEquals("ran", c.getMethod("run").invoke(c.getDeclaredConstructor().newInstance()));
	}

	@Test
	void compileErrorIsTheMessage() throws Exception {
		System.setProperty("BIZACTOR_HOME", home.toString());
		Exception e = assertThrows(Exception.class, () -> new RawManager().compileSrc("public class Act2 { int x = ; }", "Act2", null));
		assertTrue(e.getMessage().contains("Act2"), e.getMessage());
	}
}
