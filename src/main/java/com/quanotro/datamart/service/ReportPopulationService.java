/*
 * Base class for report population services that keep report detail rows in C_REPOS_RPT_DETAILS in
 * step with computed metrics. It checks that a report configuration id exists, reads subject areas
 * and stored detail rows into beans, and writes beans back with an upsert keyed on config id,
 * first dimension, second dimension and time period. In the subclass shown, executeAndPopulate
 * calls validateReportConfigID, builds the beans and passes them to upsertReportDeatils. Each
 * method opens its own connection through ConnectionFactory and closes the result set, statement
 * and connection in a finally block, where close failures are logged and not thrown. SQLExceptions
 * are wrapped in a DataMartException titled "SQL Error".
 */
package com.quanotro.datamart.service;

import com.quanotro.datamart.bean.ReportDetailBean;
import com.quanotro.datamart.bean.SubjectAreaBean;
import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.util.ConnectionFactory;
import com.quanotro.datamart.util.SequenceGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class ReportPopulationService {

    /**
     * The left outer join keeps subject areas that have no filter column; for those, filter_col_nm
     * comes back null. DISTINCT drops repeated rows.
     */
    private static final String QUERY_SUBJECT_AREA = " SELECT DISTINCT t.table_name table_nm, SA.name nm,c.column_name filter_col_nm,sa.filter_value filter_val from"
            + " C_REPOS_SUBJECT_AREA SA join C_REPOS_TABLE T on (T.ROWID_TABLE  = SA.ROWID_TABLE) left outer join C_REPOS_COLUMN C on SA.ROWID_FILTER_COLUMN = C.ROWID_COLUMN ";

    /**
     * count(1) always returns exactly one row, so the caller can read column 1 without checking
     * for an empty result.
     */
    private static final String QUERY_CHECK_REPORT_CONFIG_ID = "select count(1)  from C_REPOS_RPT_CONFIG where rowid_rpt_config = cast(? as char(14))";

    /**
     * These four fragments extend QUERY_SELECT_UPSERT. The IS null forms exist because "= ?" bound
     * to null never matches in SQL, so a stored row with a null dimension 2 or time period could
     * never be found and would be inserted again.
     */
    private static final String QUERY_SELECT_COND_DIM_UPSERT = " AND dimension_value_2 =? ";

    private static final String QUERY_SELECT_COND_DIM_NULL_UPSERT = " AND dimension_value_2 IS null ";

    private static final String QUERY_SELECT_COND_TIME_UPSERT = " AND timeperiod_value=? ";

    private static final String QUERY_SELECT_COND_TIME_NULL_UPSERT = " AND timeperiod_value IS null ";

    /**
     * Bind order is config id, then dimension 1. The fragments above add up to two more
     * placeholders after these.
     */
    private static final String QUERY_SELECT_UPSERT = "SELECT rowid_rpt_details FROM c_repos_rpt_details WHERE rowid_rpt_config=cast(? as char(14)) AND dimension_value_1 =?";

    /**
     * Bind order is metric value, updater, timestamp, and the existing row id.
     */
    private static final String QUERY_UPDATE_UPSERT = "UPDATE c_repos_rpt_details SET METRIC_VALUE=?, UPDATED_BY=?, LAST_UPDATE_DATE=? WHERE rowid_rpt_details=cast(? as char(14))";

    /**
     * Ten placeholders, bound in the column order listed. Creator and updater both receive the
     * same constant.
     */
    private static final String QUERY_INSERT_UPSERT = "INSERT INTO c_repos_rpt_details (rowid_rpt_details"
            + ",rowid_rpt_config,dimension_value_1,dimension_value_2,timeperiod_value,metric_value, "
            + "creator, create_date, updated_by, last_update_date)" + " VALUES (?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Unlike the other lookups, this query binds the config id without a char(14) cast.
	 */
	private static final String QUERY_REPORT_DETAILS = "select dimension_value_1, dimension_value_2, timeperiod_value, metric_value from c_repos_rpt_details "
			+ "where rowid_rpt_config = ?";
    /**
     * The FIELD_ constants are column aliases read from the result sets, so each one must match an
     * alias or column name in the queries above.
     */
    private static final String FIELD_TABLE_NM = "table_nm";

    private static final String FIELD_SA_NM = "nm";

    private static final String FIELD_FILTER_COL_NM = "filter_col_nm";

    private static final String FIELD_FILTER_VAL = "filter_val";

    private static final String FIELD_ROWID_RPT_DETAILS = "rowid_rpt_details";

    private static final String FIELD_METRIC_VALUE = "metric_value";

    private static final String FIELD_TIMEPERIOD_VALUE = "timeperiod_value";

    private static final String FIELD_DIMENSION_2 = "dimension_value_2";

    private static final String FIELD_DIMENSION_1 = "dimension_value_1";

    private static final Logger LOG = Logger.getLogger(ReportPopulationService.class);

    /**
     * Subclasses read their metric source through queryConncetion and write into the mart through
     * martConncetion.
     */
    public abstract void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion,
            String reportConfigId) throws DataMartException;

    /**
     * Updates the detail rows that already exist for the same dimensions and time period
     * and inserts the others, all in one transaction.
     *
     * @param martConncetion
     * @param reportDetails
     */
    @SuppressWarnings("null")
    protected void upsertReportDeatils(ConnectionType martConncetion, List<ReportDetailBean> reportDetails)
            throws DataMartException {
        LOG.info("UpsertIng records at " + martConncetion.getName());
        Iterator<ReportDetailBean> reportDetailsIter = reportDetails.iterator();
        ResultSet resultSet = null;
        ReportDetailBean detail = null;
        String rowidReportDetails = null;
        PreparedStatement upsertStatementUpdate = null, upsertStatementInsert = null, selectStatement = null;
        StringBuffer queryCurrent = null;
        // The connection is obtained before the try block, so a failure here propagates without
        // any rollback or close step.
        Connection dbConn = (Connection) ConnectionFactory.getInstance().createConnection(martConncetion)
                .getConnection();
        try {

            // Auto-commit is turned off so that every detail in the list is written in one
            // transaction. Any SQLException rolls back all the rows already updated or inserted in
            // this call.
            dbConn.setAutoCommit(false);
            upsertStatementUpdate = dbConn.prepareStatement(QUERY_UPDATE_UPSERT);
            upsertStatementInsert = dbConn.prepareStatement(QUERY_INSERT_UPSERT);

            while (reportDetailsIter.hasNext()) {
                detail = reportDetailsIter.next();
                // The select text is rebuilt for each detail because a null or non-null dimension
                // 2 and time period change the SQL. For example, dimension 2 "A" with a null time
                // period gives "... dimension_value_1 =? AND dimension_value_2 =? AND
                // timeperiod_value IS null" with three placeholders.
                queryCurrent = new StringBuffer(QUERY_SELECT_UPSERT);
                if (detail.getDimension2Value() != null) {
                    queryCurrent.append(QUERY_SELECT_COND_DIM_UPSERT);
                } else {
                    queryCurrent.append(QUERY_SELECT_COND_DIM_NULL_UPSERT);
                }
                if (detail.getTimePeriodValue() != null) {
                    queryCurrent.append(QUERY_SELECT_COND_TIME_UPSERT);
                } else {
                    queryCurrent.append(QUERY_SELECT_COND_TIME_NULL_UPSERT);
                }

                // The previous iteration's result set and statement are closed before a new
                // statement is prepared. The last pair is closed in the finally block.
                if (resultSet != null) {
                    resultSet.close();
                }
                if (selectStatement != null) {
                    selectStatement.close();
                }
                selectStatement = dbConn.prepareStatement(queryCurrent.toString());
                selectStatement.setString(1, detail.getReportConfigID());
                selectStatement.setString(2, detail.getDimension1Value());
                // index tracks the next free placeholder. The time period binds at 4 when
                // dimension 2 is bound, and at 3 when dimension 2 is null.
                int index = 3;
                if (detail.getDimension2Value() != null) {
                    selectStatement.setString(index, detail.getDimension2Value());
                    index++;
                }
                if (detail.getTimePeriodValue() != null) {
                    // The time period is trimmed before it is bound for the lookup.
                    selectStatement.setString(index, detail.getTimePeriodValue().trim());
                }
                resultSet = selectStatement.executeQuery();
                // Only the first matching row is read and updated. If no row matches, a new row is
                // inserted instead.
                if (resultSet.next()) {
                    rowidReportDetails = resultSet.getString(FIELD_ROWID_RPT_DETAILS);

                    upsertStatementUpdate.setString(1, detail.getMetricValue());
                    upsertStatementUpdate.setString(2, "CMX");
                    upsertStatementUpdate.setTimestamp(3, getCurrentTimeStamp());
                    // The stored row id is trimmed, and the update query casts it back to char(14)
                    // when it compares.
                    upsertStatementUpdate.setString(4, rowidReportDetails.trim());
                    upsertStatementUpdate.executeUpdate();
                } else {
                    // The new row id is generated on the same connection that performs the insert.
                    upsertStatementInsert.setString(1, SequenceGenerator.getInstance().generateId(dbConn));
                    upsertStatementInsert.setString(2, detail.getReportConfigID());
                    upsertStatementInsert.setString(3, detail.getDimension1Value());
                    upsertStatementInsert.setString(4, detail.getDimension2Value());
                    upsertStatementInsert.setString(5, detail.getTimePeriodValue());
                    upsertStatementInsert.setString(6, detail.getMetricValue());
                    upsertStatementInsert.setString(7, "CMX");
                    // getCurrentTimeStamp is called separately for the create date and the update
                    // date, so the two values can differ slightly.
                    upsertStatementInsert.setTimestamp(8, getCurrentTimeStamp());
                    upsertStatementInsert.setString(9, "CMX");
                    upsertStatementInsert.setTimestamp(10, getCurrentTimeStamp());
                    upsertStatementInsert.execute();
                }
            }
            // The commit happens only after every detail has been processed. An empty list commits
            // an empty transaction.
            dbConn.commit();
        } catch (SQLException e) {
            if (dbConn != null) {
                try {
                    // If the rollback itself fails, that failure is logged and the original
                    // SQLException is still wrapped and thrown.
                    dbConn.rollback();
                } catch (SQLException e1) {
                    LOG.error(e.getMessage(), e);
                }
            }
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {
            // Resources are closed one by one in their own try blocks, so a failure to close one
            // does not stop the others from closing.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (selectStatement != null) {
                    selectStatement.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (upsertStatementInsert != null) {
                    upsertStatementInsert.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (upsertStatementUpdate != null) {
                    upsertStatementUpdate.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

    }

    /**
     * @param connection
     * @param reportConfigId
     */
    public boolean validateReportConfigID(ConnectionType connection, String reportConfigId) throws DataMartException {
        // The method returns false unless the count query runs and returns a count above zero.
        boolean retVal = false;
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        LOG.info("validating Report");
        Connection dbConn = null;

        try {
            // The connection is obtained inside the try block, so a DataMartException from the
            // factory is logged and rethrown by the second catch.
            dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
            pstatement = dbConn.prepareStatement(QUERY_CHECK_REPORT_CONFIG_ID);
            LOG.info("reportConfigId:" + reportConfigId);
            pstatement.setString(1, reportConfigId);
            resultSet = pstatement.executeQuery();
            resultSet.next();
            retVal = resultSet.getInt(1) > 0;

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } catch (DataMartException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (pstatement != null) {
                    pstatement.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

        }
        return retVal;

    }

    /**
     * @param connection
     * @return
     * @throws DataMartException
     */
    public List<SubjectAreaBean> retrieveAllSubjectAreas(ConnectionType connection) throws DataMartException {
        LOG.info("Retriving Subject Area");
        ResultSet resultSet = null;
        Statement statement = null;

        ArrayList<SubjectAreaBean> beanList = null;
        // As in the upsert, the connection is opened before the try block, so a failure here skips
        // the finally block.
        Connection dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
        try {
            statement = dbConn.createStatement();
            resultSet = statement.executeQuery(QUERY_SUBJECT_AREA);
            // The list is created only after the query succeeds. A table with no rows gives an
            // empty list, not null.
            beanList = new ArrayList<>();
            SubjectAreaBean bean = null;
            while (resultSet.next()) {
                bean = new SubjectAreaBean();
                bean.setTableName(resultSet.getString(FIELD_TABLE_NM));
                bean.setSubjectAreaName(resultSet.getString(FIELD_SA_NM));
                bean.setSubjectAreaFilterColumn(resultSet.getString(FIELD_FILTER_COL_NM));
                bean.setSubjectAreafilterValue(resultSet.getString(FIELD_FILTER_VAL));
                beanList.add(bean);
            }
        } catch (SQLException e) {
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        return beanList;

    }

    /**
     * @param reportConfigId
     * @param connection
     * @return
     * @throws DataMartException
     */
    protected List<ReportDetailBean> retrieveReportDetails(String reportConfigId, ConnectionType connection)
            throws DataMartException {

        List<ReportDetailBean> reportDetails = null;
        LOG.info("Retriving Report details for Report config ID:" + reportConfigId);
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        Connection dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
        try {
            pstatement = dbConn.prepareStatement(QUERY_REPORT_DETAILS);
            pstatement.setString(1, reportConfigId);
            resultSet = pstatement.executeQuery();
            // Each bean takes its config id from the argument, not from the row. This lets the
            // returned beans be passed straight to upsertReportDeatils.
            reportDetails = new ArrayList<>();
            ReportDetailBean bean = null;
            while (resultSet.next()) {
                bean = new ReportDetailBean();
                bean.setDimension1Value(resultSet.getString(FIELD_DIMENSION_1));
                bean.setDimension2Value(resultSet.getString(FIELD_DIMENSION_2));
                bean.setMetricValue(resultSet.getString(FIELD_METRIC_VALUE));
                bean.setTimePeriodValue(resultSet.getString(FIELD_TIMEPERIOD_VALUE));
                bean.setReportConfigID(reportConfigId);
                reportDetails.add(bean);
            }
        } catch (SQLException e) {
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (pstatement != null) {
                    pstatement.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        return reportDetails;

    }

    /**
     * Builds a java.sql.Timestamp from the current wall-clock time, to millisecond precision.
     */
    protected static Timestamp getCurrentTimeStamp() {
        Date today = new Date();
        return new java.sql.Timestamp(today.getTime());

    }

    /**
     * Upper-cases the table name and appends "_XREF", so "c_party" becomes "C_PARTY_XREF". A null
     * name throws a NullPointerException.
     */
    protected String getXrefName(String tableName) {
        return tableName.toUpperCase() + "_XREF";
    }

}
