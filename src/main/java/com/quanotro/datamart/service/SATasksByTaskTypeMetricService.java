/*
 * Counts task assignments for each pair of subject area name and task type on the query
 * connection, and sends the rows, tagged with the report configuration ID, to the mart.
 * executeAndPopulate first checks the ID with validateReportConfigID on the mart connection.
 * generateReportData then runs one fixed grouped query and maps each result row to a
 * ReportDetailBean. Finally, upsertReportDeatils receives the whole list.
 */
package com.quanotro.datamart.service;

import com.quanotro.datamart.bean.ReportDetailBean;
import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.util.ConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

 /**
  * SATasksByTaskTypeMetricService
  * Purpose: Metric that provides, at the current point in time, tasks for each subject area, for each task type.
  * 
  */
public class SATasksByTaskTypeMetricService extends ReportPopulationService {
	/**
	 * Each result row is one (subject area name, task type) pair; for example, three assignments
	 * of one type in one area give total_records 3. TIMEPERIOD_VALUE is a constant NULL, so this
	 * metric carries no time period.
	 */
	private static final String SUBJECT_AREA_TASKS_BY_TASK_TYPE_QUERY = "select name dimension_1 , TA.TASK_TYPE dimension_2 , NULL TIMEPERIOD_VALUE ,"
		+ "count(1) total_records from  C_REPOS_TASK_ASSIGNMENT TA JOIN C_REPOS_SUBJECT_AREA SA ON  SA.ROWID_SUBJECT_AREA "
		+ "= TA.ROWID_SUBJECT_AREA group by TA.TASK_TYPE,name";
	/**
	 * These labels must match the column aliases in the query text; renaming only one side makes
	 * getString throw SQLException.
	 */
	private static final String FIELD_TOTAL_RECORDS = "total_records";
	private static final String FIELD_TIMEPERIOD_VALUE = "TIMEPERIOD_VALUE";
	private static final String FIELD_DIMENSION_2 = "dimension_2";
	private static final String FIELD_DIMENSION_1 = "dimension_1";
	private static final Logger LOG = Logger.getLogger(SATasksByTaskTypeMetricService.class);

	@Override
	public void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion,
			String reportConfigID) throws DataMartException {
		LOG.info("generating SATasksByTaskTypeMetricService Report");
		List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();
		// The ID is checked before any query runs, so an unknown ID fails without touching the
		// query database.
		if (!validateReportConfigID(martConncetion, reportConfigID)) {
			throw new DataMartException("Configuration Error","Configuration ID not found");
		}
		reportBeanList = generateReportData(reportConfigID, queryConncetion);
		upsertReportDeatils(martConncetion, reportBeanList);
		LOG.info("Data generated at Datamart");
	}

	private List<ReportDetailBean> generateReportData(String reportConfigID, ConnectionType connection)
			throws DataMartException {
		Connection dbConn = null;
		ResultSet resultSet = null;
		Statement statement = null;
		ReportDetailBean detailBean = null;

		List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
		LOG.info("generating Report Data for "+SATasksByTaskTypeMetricService.class.getName());
		try {
			// The connection is built from the query-side ConnectionType and is closed in the
			// finally block below.
			dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
			statement = dbConn.createStatement();
			resultSet = statement.executeQuery(SUBJECT_AREA_TASKS_BY_TASK_TYPE_QUERY);
			while (resultSet.next()) {
				detailBean = new ReportDetailBean();
				detailBean.setReportConfigID(reportConfigID);
				detailBean.setDimension1Value(resultSet.getString(FIELD_DIMENSION_1));
				detailBean.setDimension2Value(resultSet.getString(FIELD_DIMENSION_2));
				// getString on the NULL column returns null, so every bean gets a null time
				// period; the count is stored as a string.
				detailBean.setTimePeriodValue(resultSet.getString(FIELD_TIMEPERIOD_VALUE));
				detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
				reportDetails.add(detailBean);
			}
		} catch (SQLException e) {
			// The SQLException is wrapped, and the finally block still closes whatever was opened.
			throw new DataMartException("SQL Error", e.getMessage(), e);
		} finally {
			// Each close has its own try block, so a failure closing the result set still lets the
			// statement and the connection close. Close errors are only logged, never rethrown, so
			// they cannot replace the returned list or an exception already in flight.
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
		LOG.info("**Finished Report Details**");
		return reportDetails;
	}
}
