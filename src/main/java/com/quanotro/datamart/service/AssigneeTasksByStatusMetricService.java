/*
 * Builds a per-user count of task assignments split into overdue and on-time, and writes those
 * counts to the data mart. executeAndPopulate first checks the report configuration id against the
 * mart connection and then calls generateReportData. generateReportData runs one aggregate query
 * on the query connection and turns each row into a ReportDetailBean. The resulting list goes to
 * the inherited upsertReportDeatils. The query connection is opened and closed inside
 * generateReportData, while the mart connection is only handed to inherited methods.
 */
package com.quanotro.datamart.service;

import com.quanotro.datamart.bean.ReportDetailBean;
import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.util.ConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * In the query, a task counts as OVERDUE only when its status is exactly 'OPEN' and its due date
 * is before sysdate. Every other task counts as ON TIME, including one with a null due date, since
 * that comparison is not true. The inner join leaves out users with no assignments.
 */
public class AssigneeTasksByStatusMetricService extends ReportPopulationService {

    // query to be used in generateReportData()
    private static final String ASSIGNEE_TASKS_BY_STATUS_QUERY =
            "select USER_name dimension_1 ,task_status dimension_2, NULL  TIMEPERIOD_VALUE ,count(1) total_records "
                    + "from (select u.user_name ,"
                    + " case  when ta.due_date < sysdate and  ta.status = 'OPEN' then 'OVERDUE' "
                    + " else 'ON TIME'  end TASK_STATUS  from "
                    + " C_REPOS_TASK_ASSIGNMENT TA JOIN C_REPOS_USER u ON U.ROWID_USER = TA.ROWID_USER) group by USER_NAME , TASK_STATUS order by user_name ,task_status";

    // field names of the dataset returned by the query
    private static final String FIELD_TOTAL_RECORDS = "total_records";
    /**
     * The query selects a literal NULL for this column, so every bean gets a null time period.
     */
    private static final String FIELD_TIMEPERIOD_VALUE = "TIMEPERIOD_VALUE";
    private static final String FIELD_DIMENSION_2 = "dimension_2";
    private static final String FIELD_DIMENSION_1 = "dimension_1";
    private static final Logger LOG = Logger.getLogger(AssigneeTasksByStatusMetricService.class);

    /**
     * Validation runs before any query, so an unknown id throws without opening the query
     * connection.
     */
    @Override
    public void executeAndPopulate(com.quanotro.datamart.jaxb.ConnectionType martConncetion,
            com.quanotro.datamart.jaxb.ConnectionType queryConncetion, String reportConfigId) throws DataMartException {

        LOG.info("generating AssigneeTasksByStatusMetricService Report");

        List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();

        // check if the report_configuration id is correct
        if (!validateReportConfigID(martConncetion, reportConfigId)) {

            // throw user defined exception
            throw new DataMartException("Configuration Error", "Configuration ID not found");
        }

        // This replaces the empty list created above.
        reportBeanList = generateReportData(reportConfigId, queryConncetion);

        upsertReportDeatils(martConncetion, reportBeanList);
        LOG.info("Data generated at Datamart");

    }

    /**
     * Rows arrive sorted by user name and then status, so each user yields at most two beans, 'ON
     * TIME' before 'OVERDUE'. For example, a user with three open past-due tasks and two other
     * tasks gives (user, ON TIME, 2) and then (user, OVERDUE, 3).
     */
    private List<ReportDetailBean> generateReportData(String reportConfigId,
            com.quanotro.datamart.jaxb.ConnectionType connection) throws DataMartException {

        Connection dbConn = null;
        ResultSet resultSet = null;
        Statement statement = null;
        ReportDetailBean detailBean = null;
        List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
        LOG.info("generating Report Data for AssigneeTasksByStatusMetricService");

        try {

            // create connection from the connection factory
            dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();

            // create statement of the connection
            statement = dbConn.createStatement();

            // execute the query and stored result in the resultset
            resultSet = statement.executeQuery(ASSIGNEE_TASKS_BY_STATUS_QUERY);

            // populate report details
            while (resultSet.next()) {

                detailBean = new ReportDetailBean();
                detailBean.setReportConfigID(reportConfigId);
                detailBean.setDimension1Value(resultSet.getString(FIELD_DIMENSION_1));
                detailBean.setDimension2Value(resultSet.getString(FIELD_DIMENSION_2));
                detailBean.setTimePeriodValue(resultSet.getString(FIELD_TIMEPERIOD_VALUE));
                // The count is read as a string, so the metric is stored as text.
                detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
                reportDetails.add(detailBean);
            }
        } catch (SQLException e) {

            // throw exception
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {

            // close Resultset
            try {
                // Result set, statement and connection are closed in that order, each in its own
                // try. A failed close is only logged, later closes still run, and a pending
                // DataMartException is not replaced.
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

            // close statement object
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

            // close connection object
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

        }

        LOG.info("**Finished Report Details**");
        return reportDetails;

    }
}
