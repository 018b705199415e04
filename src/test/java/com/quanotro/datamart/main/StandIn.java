/*
 * Starts one H2 TCP server per JVM on a free port, loads stubs/mdm-hub.sql into it, and writes a
 * copy of the shipped config files aimed at that port. load must run first, because url,
 * writeConfig, sql, rows and snapshot all read the static port, and before load sets it the URL
 * holds port 0. Query helpers return each row as one trimmed, pipe-joined string and sort the
 * list, so tests can compare whole lists whatever order the database returns.
 */
package com.quanotro.datamart.main;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Test helper: the stand-in database (stubs/) on an H2 TCP server of the tests' own port, and the test
 * configuration, made from the shipped config/ files, pointing at it.
 */
final class StandIn {

    static final Path BASEDIR = Paths.get(System.getProperty("basedir", "../.."));
    static int port;

    private StandIn() {
    }

    static synchronized void load() throws Exception {
        // A zero port also means no server has been started, so later calls skip the start but
        // still rerun the script.
        if (port == 0) {
            // Binding port 0 makes the OS pick a free port; the socket is closed so H2 can bind
            // that port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path dir = Files.createTempDirectory("standin");
            // With -ifNotExists the first connection to /orcl creates that database, stored under
            // a fresh temporary directory.
            Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists", "-baseDir", dir.toString()).start();
        }
        RunScript.execute(url(), "cmx_ors", "cmx_ors", BASEDIR.resolve("stubs/mdm-hub.sql").toString(),
                StandardCharsets.UTF_8, false);
    }

    static String url() {
        return "jdbc:h2:tcp://localhost:" + port + "/orcl;MODE=Oracle";
    }

    /** Writes config/ into dir: the shipped files, on the test port, with the ors password in plain text. */
    static void writeConfig(Path dir, String extraParameters, String extraConnections, String extraMapping)
            throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // The regex keeps everything up to the ors connection's password tag as $1 and replaces
        // only the word characters after it, so a password such as abc123 becomes cmx_ors. Other
        // connections are left untouched.
        String xml = Files.readString(BASEDIR.resolve("config/mart-population-config.xml"))
                .replace("<port>1521</port>", "<port>" + port + "</port>")
                .replaceFirst("(<connection name=\"ors\">\\s*<type>DB</type>\\s*<user>cmx_ors</user>\\s*<password>)\\w+",
                        "$1cmx_ors")
                .replace("<reportParameters>", "<reportParameters>" + extraParameters)
                .replace("<connections>", "<connections>" + extraConnections);
        Files.writeString(dir.resolve("config/mart-population-config.xml"), xml);
        // The extra mappings are appended after the shipped properties.
        Files.writeString(dir.resolve("config/report-class-mapping.properties"),
                Files.readString(BASEDIR.resolve("config/report-class-mapping.properties")) + extraMapping);
    }

    static void sql(String statement) throws SQLException {
        try (Connection c = DriverManager.getConnection(url(), "cmx_ors", "cmx_ors"); Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    /** The rows of one report config id in C_REPOS_RPT_DETAILS, "dim1|dim2|time|metric", sorted; null as "". */
    static List<String> rows(String reportConfigId) throws SQLException {
        return select("SELECT DIMENSION_VALUE_1, DIMENSION_VALUE_2, TIMEPERIOD_VALUE, METRIC_VALUE FROM C_REPOS_RPT_DETAILS"
                + " WHERE ROWID_RPT_CONFIG = '" + reportConfigId + "'");
    }

    /** All rows of C_REPOS_RPT_DETAILS with their row ids, sorted. */
    static List<String> snapshot() throws SQLException {
        return select("SELECT ROWID_RPT_DETAILS, ROWID_RPT_CONFIG, DIMENSION_VALUE_1, DIMENSION_VALUE_2, TIMEPERIOD_VALUE,"
                + " METRIC_VALUE FROM C_REPOS_RPT_DETAILS");
    }

    private static List<String> select(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url(), "cmx_ors", "cmx_ors"); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A null column becomes empty, so a row with no second dimension reads like
                    // "A||Q1|5".
                    row.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? "" : rs.getString(i).trim());
                }
                rows.add(row.toString());
            }
        }
        Collections.sort(rows);
        return rows;
    }

    static String day(int offset) {
        // An offset of 0 gives today and -1 gives yesterday, as zero-padded month-day-year.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
    }
}
