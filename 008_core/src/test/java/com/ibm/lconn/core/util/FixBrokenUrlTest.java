/*
 * Runs FixBrokenUrlHelper.main against a throwaway PostgreSQL cluster. startPostgres picks an
 * installed version, creates a cluster in a temporary folder on a free port and starts it.
 * stopPostgres stops the server and deletes the folder. The test fills a table, writes a scan
 * properties file, runs the helper and checks which columns had the host replaced. If
 * /usr/lib/postgresql is missing or empty, the assumption skips the class.
 */
package com.ibm.lconn.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FixBrokenUrlHelper command line against a PostgreSQL server from Debian's package,
 * started here on a free port in a temporary folder (as the postgres user when run as root).
 */
class FixBrokenUrlTest {

	/**
	 * Set in startPostgres; data stays null when the assumption skipped, so stopPostgres then does
	 * nothing.
	 */
	static File bin;
	static Path data;
	static String url;

	/**
	 * Under root each command is run as the postgres user, as PostgreSQL's server tools refuse
	 * root. All output goes to pg.log beside the data folder, and a non-zero exit fails with the
	 * command line as its message.
	 */
	static void run(String... command) throws Exception {
		List<String> cmd = new ArrayList<String>();
		if ("root".equals(System.getProperty("user.name"))) {
			cmd.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
		}
		cmd.addAll(Arrays.asList(command));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(data.resolveSibling("pg.log").toFile())).start();
		assertEquals(0, p.waitFor(), String.join(" ", cmd));
	}

	@BeforeAll
	static void startPostgres() throws Exception {
		File[] versions = new File("/usr/lib/postgresql").listFiles();
		Assumptions.assumeTrue(versions != null && versions.length > 0, "PostgreSQL is not installed");
		// The bin folder comes from the last version folder name in sorted order.
		Arrays.sort(versions);
		bin = new File(versions[versions.length - 1], "bin");
		Path home = Files.createTempDirectory("pg008");
		data = home.resolve("data");
		int port;
		// Port 0 lets the system pick a free port; the socket closes before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		if ("root".equals(System.getProperty("user.name"))) {
			// Under root the postgres user must own the folder to create the cluster in it.
			new ProcessBuilder("chown", "postgres", home.toString()).start().waitFor();
		}
		// With trust authentication for superuser lconn, any password is accepted, so the "x" used
		// below is arbitrary; --no-sync skips flushing to disk.
		run(new File(bin, "initdb").getPath(), "-D", data.toString(), "-A", "trust", "-U", "lconn", "-E", "UTF8", "--no-sync");
		run(new File(bin, "pg_ctl").getPath(), "-D", data.toString(), "-w", "-l", data.resolve("server.log").toString(),
				"-o", "-p " + port + " -k " + data + " -c listen_addresses=127.0.0.1 -F", "start");
		url = "jdbc:postgresql://127.0.0.1:" + port + "/postgres";
	}

	@AfterAll
	static void stopPostgres() throws Exception {
		if (data != null) {
			run(new File(bin, "pg_ctl").getPath(), "-D", data.toString(), "-m", "fast", "stop");
			try (Stream<Path> files = Files.walk(data.getParent())) {
				// Reverse order deletes each file before the folder that holds it.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	@Test
	void replacesServerNamesInTables() throws Exception {
		try (Connection con = DriverManager.getConnection(url, "lconn", "x"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE docs (id VARCHAR(10) PRIMARY KEY, body TEXT, title VARCHAR(200))");
			PreparedStatement insert = con.prepareStatement("INSERT INTO docs VALUES (?, ?, ?)");
			for (int i = 1; i <= 5; i++) {
				insert.setString(1, "d" + i);
				insert.setString(2, "old.example.com <a href=\"http://old.example.com/files/" + i + "\">file</a>");
				// Row d3 gets a null title, to check that the helper leaves nulls alone.
				insert.setString(3, i == 3 ? null : "from http://old.example.com");
				insert.executeUpdate();
			}
		}
		// The scan file names table docs with key id, scans body and title, and gives body the
		// pattern "link".
		Path scan = Files.write(data.getParent().resolve("scan.properties"),
				("tables=docs\ndocs.primkey.columns=id\ndocs.scan.columns=body,title\ndocs.body.scan.patterns=link\n").getBytes());

		FixBrokenUrlHelper.main(new String[] { "-scan", scan.toString(), "-dburl", url, "-dbuser", "lconn", "-dbpassword", "x",
				"-replacePattern", "old\\.example\\.com", "-replaceValue", "new.example.com" });

		try (Connection con = DriverManager.getConnection(url, "lconn", "x");
				ResultSet rs = con.createStatement().executeQuery("SELECT id, body, title FROM docs ORDER BY id")) {
			int rows = 0;
			while (rs.next()) {
				rows++;
				String id = rs.getString(1);
				// only the links of the body change; the title changes everywhere
				assertEquals("old.example.com <a href=\"http://new.example.com/files/" + id.substring(1) + "\">file</a>", rs.getString(2));
				// A null title stays null after the run.
				assertEquals("d3".equals(id) ? null : "from http://new.example.com", rs.getString(3));
			}
			// The helper updated rows in place; all five remain.
			assertEquals(5, rows);
		}
	}
}
