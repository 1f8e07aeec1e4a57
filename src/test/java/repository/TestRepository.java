package repository;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test support: a temporary BIZACTOR_HOME and an encrypted repository made from the shipped schema
 * and seed, served by Derby on loopback and handed to the managers as the servers' init does
 * (behind the licence, which is not asked).
 */
public class TestRepository {

	private static final String DB_NAME = "BizActorModel";
	private static final String BOOT_PASSWORD = "test-repository-boot";

	private static Path home;
	private static RepositoryUtil repositoryUtil;

	/** Once per JVM: the home with the shipped Server/ files and the folders the code writes to. */
	public static synchronized Path home() {
		if (home != null)
			return home;
		try {
			Path dir = Files.createTempDirectory("bizactor-home");
			Files.createDirectories(dir.resolve("Server"));
			Path shipped = Paths.get("home", "Server");
			if (Files.isDirectory(shipped)) {
				try (DirectoryStream<Path> files = Files.newDirectoryStream(shipped, Files::isRegularFile)) {
					for (Path file : files)
						Files.copy(file, dir.resolve("Server").resolve(file.getFileName()));
				}
			}
			// The tests' settings (all tests share this home): services load on their first call,
			// the BR, DA and SA groups of the running side live in the caches of BizActorCache.xml,
			// and the debug server listens on a free port.
			Files.writeString(dir.resolve("Server").resolve("BizActor.config"), "\nLOADING_ON_STARTUP=FALSE\nREPOSITORY_CACHING=TRUE\nDEBUG_PORT=" + freePort() + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			for (String sub : new String[] { "History/BR", "History/DA", "History/SA", "Deploy/Master", "Deploy/Slave", "ServiceMetaInfo", "Log", "Repository" })
				Files.createDirectories(dir.resolve(sub));
			System.setProperty("BIZACTOR_HOME", dir.toString());
			home = dir;
			return home;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Once per JVM: creates the repository, starts it on a free loopback port and sets it on the managers. */
	public static synchronized RepositoryUtil start() {
		if (repositoryUtil != null)
			return repositoryUtil;
		try {
			String derbyHome = home().resolve("Repository").toString();
			// the embedded engine resolves the database name against this home, as the network server will
			System.setProperty("derby.system.home", derbyHome);
			try (Connection con = DriverManager.getConnection("jdbc:derby:" + DB_NAME + ";create=true;dataEncryption=true;bootPassword=" + BOOT_PASSWORD);
					Statement stmt = con.createStatement()) {
				for (String script : new String[] { "/repository/schema.sql", "/repository/seed.sql" })
					for (String sql : read(script).split(";"))
						if (!sql.isBlank())
							stmt.execute(sql);
			}
			try {
				DriverManager.getConnection("jdbc:derby:" + DB_NAME + ";shutdown=true");
			} catch (SQLException e) {
				// 08006: the database is shut down
			}

			int port = freePort();
			RepositoryUtil ru = RepositoryUtilFactory.getInstance(derbyHome, DB_NAME, BOOT_PASSWORD, "127.0.0.1", port);
			if (!ru.isServerStarted())
				ru.startServer();

			modeling.component.SysManager.setRepositoryUtil(ru);
			modeling.component.BRManager.setRepositoryUtil(ru);
			modeling.component.DAManager.setRepositoryUtil(ru);
			modeling.component.SAManager.setRepositoryUtil(ru);
			modeling.component.UIManager.setRepositoryUtil(ru);
			controlling.component.SysManager.setRepositoryUtil(ru);
			controlling.component.BRManager.setRepositoryUtil(ru);
			controlling.component.DAManager.setRepositoryUtil(ru);
			controlling.component.SAManager.setRepositoryUtil(ru);
			running.component.RPManager.setRepositoryUtil(ru);
			repositoryUtil = ru;
			return repositoryUtil;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The script without its comment lines. */
	private static String read(String resource) throws Exception {
		try (InputStream in = TestRepository.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		}
	}
}
