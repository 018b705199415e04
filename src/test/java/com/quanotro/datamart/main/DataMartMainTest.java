/*
 * Runs exec in-process through DataMartMain.main and checks the rows that each chart leaves under
 * its report config id. StandIn supplies the data, is reloaded before each test, and returns the
 * rows. writeConfiguration runs once: it adds failing entries and DB2 entries to the configuration
 * and attaches a log appender. reloadStandIn then empties the log buffer so each test's log checks
 * see only its own runs. EXPECTED is the single source of ids and rows for the single-chart tests,
 * the full exec run and the DB2 variants.
 */
package com.quanotro.datamart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.util.ConnectionFactory;
import com.quanotro.datamart.util.security.BlowfishUtil;

import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exec jobs through DataMartMain.main, as a user runs them, against the stand-in database. The working
 * directory is surefire's (target/test-run): the configuration is written there. Its ors connections keep
 * their password in plain text, its mart connections encrypted, as `config` writes them.
 */
public class DataMartMainTest {

    /**
     * Package prefix joined to service class names in the report class mapping text.
     */
    private static final String SERVICE = "com.quanotro.datamart.service.";
    /**
     * Static because the appender that writes into it is attached once for the whole class.
     */
    private static final StringWriter LOG = new StringWriter();
    /** Chart name to its report config id and the rows the sample data gives it. */
    private static final Map<String, String[]> EXPECTED = new HashMap<>();

    static {
        // Element 0 is the report config id and the rest are rows, with "|"-separated fields and
        // the count last. Order is free because assertRows sorts. Date rows use StandIn.day
        // offsets, computed at class load.
        EXPECTED.put("AssigneeTasksByPriority", new String[] {"SVR1.RPTCFG001", "admin|High||1", "admin|Low||1",
            "admin|Normal||1", "jdoe|High||1", "jdoe|Normal||2", "msmith|High||1", "msmith|Low||1"});
        EXPECTED.put("AssigneeTasksByStatus", new String[] {"SVR1.RPTCFG002", "admin|ON TIME||2", "admin|OVERDUE||1",
            "jdoe|ON TIME||2", "jdoe|OVERDUE||1", "msmith|ON TIME||1", "msmith|OVERDUE||1"});
        EXPECTED.put("SATasksByCreateDate", new String[] {"SVR1.RPTCFG003", "Organization||" + StandIn.day(-3) + "|1",
            "Organization||" + StandIn.day(-2) + "|1", "Person||" + StandIn.day(-3) + "|2",
            "Person||" + StandIn.day(-2) + "|1", "Product||" + StandIn.day(-2) + "|1",
            "Product||" + StandIn.day(-1) + "|2"});
        EXPECTED.put("SATasksByDueDate", new String[] {"SVR1.RPTCFG004", "Organization||" + StandIn.day(-3) + "|1",
            "Organization||" + StandIn.day(-1) + "|1", "Person||" + StandIn.day(-2) + "|1",
            "Person||" + StandIn.day(-1) + "|1", "Person||" + StandIn.day(2) + "|1",
            "Product||" + StandIn.day(1) + "|2", "Product||" + StandIn.day(3) + "|1"});
        EXPECTED.put("SATasksByPriority", new String[] {"SVR1.RPTCFG005", "Organization|High||1", "Organization|Low||1",
            "Person|High||1", "Person|Normal||2", "Product|High||1", "Product|Low||1", "Product|Normal||1"});
        EXPECTED.put("SATasksByStatus", new String[] {"SVR1.RPTCFG006", "Organization|ON TIME||1",
            "Organization|OVERDUE||1", "Person|ON TIME||1", "Person|OVERDUE||2", "Product|ON TIME||3"});
        EXPECTED.put("SATasksByTaskType", new String[] {"SVR1.RPTCFG007", "Organization|Review||1",
            "Organization|Unmerge||1", "Person|Merge||2", "Person|Review||1", "Product|Merge||1", "Product|Review||1",
            "Product|Unmerge||1"});
        EXPECTED.put("TasksBySubjectArea", new String[] {"SVR1.RPTCFG008", "Organization|||2", "Person|||3",
            "Product|||3"});
        EXPECTED.put("SourceSystem", new String[] {"SVR1.RPTCFG009", "Organization|CRM||3", "Organization|ERP||6",
            "Organization|SFA||8", "Person|CRM||4", "Person|ERP||2", "Person|SFA||5", "Product|CRM||1",
            "Product|ERP||5", "Product|SFA||2"});
        // The bands seen here are singleton, 2-3, 4-5 and More Than 10. The xrefComp test adds the
        // 6-10 band.
        EXPECTED.put("XrefComp", new String[] {"SVR1.RPTCFG010", "Organization|4-5||1", "Organization|More Than 10||1",
            "Organization|singleton||1", "Person|2-3||2", "Person|4-5||1", "Person|singleton||1", "Product|2-3||1",
            "Product|4-5||1", "Product|singleton||2"});
        EXPECTED.put("GrowthTrend", new String[] {"SVR1.RPTCFG011", "Organization||" + StandIn.day(-5) + "|11",
            "Organization||" + StandIn.day(-3) + "|13", "Organization||" + StandIn.day(-2) + "|15",
            "Organization||" + StandIn.day(-1) + "|17", "Person||" + StandIn.day(-5) + "|1",
            "Person||" + StandIn.day(-4) + "|4", "Person||" + StandIn.day(-3) + "|6", "Person||" + StandIn.day(-2) + "|8",
            "Person||" + StandIn.day(-1) + "|10", "Product||" + StandIn.day(-4) + "|2",
            "Product||" + StandIn.day(-2) + "|4", "Product||" + StandIn.day(-1) + "|8"});
    }

    @BeforeClass
    public static void writeConfiguration() throws Exception {
        // mart2's password goes through BlowfishUtil.encrypt while ors2's stays plain, so the DB2
        // charts read one password of each kind.
        StandIn.load();
        // BadConfigId and NoConnection come first, so `exec` must go on past them; the Db2 charts run over DB2
        // connections; Unconfigured is mapped but has no report parameter
        StandIn.writeConfig(Paths.get(""),
                parameter("BadConfigId", "SVR1.RPTCFG099", "mart", "ors")
                        + parameter("NoConnection", "SVR1.RPTCFG001", "nosuch", "ors")
                        + parameter("SourceSystemDb2", "SVR1.RPTCFG009", "mart2", "ors2")
                        + parameter("XrefCompDb2", "SVR1.RPTCFG010", "mart2", "ors2"),
                db2Connection("mart2", new BlowfishUtil().encrypt("cmx_ors")) + db2Connection("ors2", "cmx_ors"),
                "BadConfigId=" + SERVICE + "TasksBySubjectAreaMetricService\nNoConnection=" + SERVICE
                        + "TasksBySubjectAreaMetricService\nUnconfigured=" + SERVICE
                        + "TasksBySubjectAreaMetricService\nSourceSystemDb2=" + SERVICE
                        + "SourceSystemReportPopulationService\nXrefCompDb2=" + SERVICE + "XrefCompMetricService\n");
        // The root logger catches every logger's messages. SimpleLayout writes the level and the
        // message, which is all the contains checks need.
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), LOG));
    }

    /**
     * Note the argument order: mart comes before query, while the element writes
     * queryConnectionName first.
     */
    private static String parameter(String name, String reportConfigId, String mart, String query) {
        return "<reportParameter name=\"" + name + "\"><reportConfigId>" + reportConfigId + "</reportConfigId>"
                + "<queryConnectionName>" + query + "</queryConnectionName><martConnectionName>" + mart
                + "</martConnectionName></reportParameter>";
    }

    /**
     * Every DB2 entry points at localhost on StandIn.port, database orcl, user cmx_ors. The DB2
     * charts therefore reach the same data as the Oracle ones, which
     * db2ConnectionPopulatesAsOracle relies on.
     */
    private static String db2Connection(String name, String password) {
        return "<connection name=\"" + name + "\"><type>DB</type><user>cmx_ors</user><password>" + password
                + "</password><url>localhost</url><dbVendor>DB2</dbVendor><port>" + StandIn.port
                + "</port><databaseName>orcl</databaseName></connection>";
    }

    @Before
    public void reloadStandIn() throws Exception {
        // Reloading before each test undoes the inserts of xrefComp,
        // secondRunUpdatesTheRowsAndAddsNone and growthTrendRerunCountsOnlyNewRecords, so no test
        // sees another's counts.
        StandIn.load();
        // Emptying the buffer in place keeps the attached appender writing to the same writer.
        LOG.getBuffer().setLength(0);
    }

    private static void exec(String... chart) {
        List<String> args = new ArrayList<>(Arrays.asList(chart));
        // "exec" is put in front, so exec() with no chart names runs the bare exec command over
        // every configured chart.
        args.add(0, "exec");
        DataMartMain.main(args.toArray(new String[0]));
    }

    private static void assertRows(String chart) throws Exception {
        // Element 0 is the id and the rest are the rows. A chart missing from EXPECTED fails here
        // with a NullPointerException.
        String[] expected = EXPECTED.get(chart);
        assertRows(expected[0], Arrays.asList(expected).subList(1, expected.length));
    }

    private static void assertRows(String reportConfigId, List<String> expected) throws Exception {
        // The copy keeps the sort from reordering the EXPECTED arrays through the subList view.
        // StandIn.rows must return its rows in the same sorted order, and the id serves as the
        // failure message.
        List<String> want = new ArrayList<>(expected);
        Collections.sort(want);
        assertEquals(reportConfigId, want, StandIn.rows(reportConfigId));
    }

    private static void assertChart(String chart) throws Exception {
        exec(chart);
        assertRows(chart);
    }

    @Test
    public void usageWithoutArgumentsOrWithTooMany() {
        // No arguments and two chart names each log the usage line once, and two occurrences split
        // the log into three pieces.
        DataMartMain.main(new String[0]);
        exec("a", "b");
        assertEquals(3, LOG.toString().split("Usage: java -jar populate_datamart.jar exec <chart name>").length);
    }

    @Test
    public void assigneeTasksByPriority() throws Exception {
        assertChart("AssigneeTasksByPriority");
    }

    @Test
    public void assigneeTasksByStatus() throws Exception {
        assertChart("AssigneeTasksByStatus");
    }

    @Test
    public void saTasksByCreateDate() throws Exception {
        assertChart("SATasksByCreateDate");
    }

    @Test
    public void saTasksByDueDate() throws Exception {
        assertChart("SATasksByDueDate");
    }

    @Test
    public void saTasksByPriority() throws Exception {
        assertChart("SATasksByPriority");
    }

    @Test
    public void saTasksByStatus() throws Exception {
        assertChart("SATasksByStatus");
    }

    @Test
    public void saTasksByTaskType() throws Exception {
        assertChart("SATasksByTaskType");
    }

    @Test
    public void tasksBySubjectArea() throws Exception {
        assertChart("TasksBySubjectArea");
    }

    @Test
    public void sourceSystem() throws Exception {
        assertChart("SourceSystem");
    }

    @Test
    public void xrefComp() throws Exception {
        assertChart("XrefComp");
        // Six xref rows for R9 put one product into the 6-10 band, which the sample data leaves
        // empty.
        for (int i = 0; i < 6; i++) {
            StandIn.sql("INSERT INTO C_PRODUCT_XREF VALUES ('R9', 'ERP', 1, SYSDATE)");
        }
        exec("XrefComp");
        assertTrue(StandIn.rows("SVR1.RPTCFG010").contains("Product|6-10||1"));
    }

    @Test
    public void growthTrend() throws Exception {
        assertChart("GrowthTrend");
    }

    @Test
    public void secondRunUpdatesTheRowsAndAddsNone() throws Exception {
        exec("TasksBySubjectArea");
        List<String> before = StandIn.snapshot();
        // The new task counts toward Product, so the rerun may only raise Product's count from 3
        // to 4 in rows that already exist.
        StandIn.sql("INSERT INTO C_REPOS_TASK_ASSIGNMENT VALUES ('SVR1.TSK09', 'SVR1.USR01', 'SVR1.SA03', 'Merge', 0,"
                + " 'OPEN', SYSDATE, SYSDATE)");
        exec("TasksBySubjectArea");
        List<String> after = new ArrayList<>();
        for (String row : before) {
            after.add(row.replace("|Product|||3", "|Product|||4"));
        }
        // Comparing the whole snapshot also proves the row count is unchanged, so the rerun
        // updated rows and inserted none.
        assertEquals(after, StandIn.snapshot());
    }

    @Test
    public void growthTrendRerunCountsOnlyNewRecords() throws Exception {
        exec("GrowthTrend");
        // A second run with no new records must leave every count as in EXPECTED rather than
        // doubling them.
        exec("GrowthTrend");
        assertRows("GrowthTrend");
        // One Person xref dated one day back must raise only that day's Person count, from 10 to
        // 11.
        StandIn.sql("INSERT INTO C_PARTY_XREF VALUES ('P5', 'CRM', 1, SYSDATE - 1, 'Person')");
        exec("GrowthTrend");
        List<String> rows = new ArrayList<>(Arrays.asList(EXPECTED.get("GrowthTrend")));
        rows.set(rows.indexOf("Person||" + StandIn.day(-1) + "|10"), "Person||" + StandIn.day(-1) + "|11");
        // remove(0) takes the id off the front, leaving just the rows.
        assertRows(rows.remove(0), rows);
    }

    @Test
    public void execPopulatesEveryConfiguredChartPastAFailingOne() throws Exception {
        // BadConfigId fails first, and the loop below proves that exec still went on to fill every
        // chart.
        exec();
        assertTrue(LOG.toString().contains("Configuration ID not found"));
        for (String chart : EXPECTED.keySet()) {
            assertRows(chart);
        }
        List<String> first = StandIn.snapshot();
        // A second full run must match every row of the first one.
        exec();
        assertEquals("a second run matches every row", first, StandIn.snapshot());
    }

    @Test
    public void unknownChartConfigIdParameterOrConnectionLeavesTheTableAsItWas() throws Exception {
        // The table is filled first, so the unchanged snapshot shows that none of the four
        // failures touched it.
        exec("TasksBySubjectArea");
        List<String> before = StandIn.snapshot();
        exec("NoSuchChart");
        assertTrue(LOG.toString().contains("Chart not found."));
        exec("BadConfigId");
        assertTrue(LOG.toString().contains("Configuration ID not found"));
        exec("Unconfigured");
        assertTrue(LOG.toString().contains("Report parameter not found: Unconfigured"));
        exec("NoConnection");
        assertTrue(LOG.toString().contains("Connection not found for report: NoConnection"));
        assertEquals(before, StandIn.snapshot());
    }

    @Test
    public void db2ConnectionPopulatesAsOracle() throws Exception {
        // The DB2 variants use the SourceSystem and XrefComp config ids, so those charts' expected
        // rows are reused.
        exec("SourceSystemDb2");
        exec("XrefCompDb2");
        assertRows("SourceSystem");
        assertRows("XrefComp");
    }

    @Test
    public void connectionOfNoSupportedTypeIsAConfigurationError() {
        try {
            // A ConnectionType with nothing set must raise a configuration-error
            // DataMartException. fail() catches a call that returns normally.
            ConnectionFactory.getInstance().createConnection(new ConnectionType());
            fail();
        } catch (DataMartException e) {
            assertEquals(DataMartException.ERR_TYP_CONFIG_ERR, e.getExceptionType());
        }
    }
}
