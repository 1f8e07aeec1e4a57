package modeling.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;

/**
 * File manager for RawManager.compileSrc: sources come from strings and the compiled classes stay
 * in memory, keyed by simple class name (the name RawManager looks them up with).
 */
public class BizFowJavaFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {

	private final Map<String, ByteArrayOutputStream> classes = new HashMap<String, ByteArrayOutputStream>();

	public BizFowJavaFileManager(StandardJavaFileManager fileManager) {
		super(fileManager);
	}

	/**
	 * Wraps source text as a compilation unit. fileName is a path ending in ".java" whose last part
	 * must match the public class in source.
	 */
	public JavaFileObject makeStringSource(String fileName, final String source) {
		return new SimpleJavaFileObject(new File(fileName).toURI(), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		classes.put(className.substring(className.lastIndexOf('.') + 1), out);
		return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
			@Override
			public OutputStream openOutputStream() {
				return out;
			}
		};
	}

	/**
	 * Returns the bytes of every class written so far, by simple class name (nested classes as
	 * Outer$Inner).
	 */
	public Map<String, byte[]> getClassBytes() {
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		for (Map.Entry<String, ByteArrayOutputStream> e : classes.entrySet()) {
			result.put(e.getKey(), e.getValue().toByteArray());
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		classes.clear();
		super.close();
	}
}
