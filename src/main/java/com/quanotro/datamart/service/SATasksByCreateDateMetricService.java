/*
 * Counts task assignments per subject area per day of their create date, and stores each count as
 * a report detail under the given configuration id. executeAndPopulate first checks the id in the
 * mart, then reads the counts through the query connection, then hands the beans to the inherited
 * upsert. Because of that order, nothing is read or written when the id is missing.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SATasksByCreateDateMetricService extends ReportPopulationService {
	/**
	 * The query groups rows by day and subject area name, and dimension 2 is always NULL. This
	 * sends every upsert lookup down the "dimension_value_2 IS null" branch.
	 */
	private static final String SUBJECT_AREA_TASKS_BY_CREATE_DATE_QUERY = "select name dimension_1 , trunc(TA.CREATE_DATE) TIMEPERIOD_VALUE,"
			+ " NULL DIMENSION_2 ,count(1) total_records  from  C_REPOS_TASK_ASSIGNMENT TA "
			+ "JOIN C_REPOS_SUBJECT_AREA SA ON SA.ROWID_SUBJECT_AREA = TA.ROWID_SUBJECT_AREA "
			+ "group by trunc(TA.CREATE_DATE) ,name";
	/**
	 * The day is stored as text in this pattern. Changing it would stop new values from matching
	 * stored rows, so duplicate rows would be inserted instead of updated.
	 */
	private static final String DATE_FORMAT = "MM-dd-yyyy";
	private static final String FIELD_TOTAL_RECORDS = "total_records";
	private static final String FIELD_TIMEPERIOD_VALUE = "TIMEPERIOD_VALUE";
	private static final String FIELD_DIMENSION_2 = "dimension_2";
	private static final String FIELD_DIMENSION_1 = "dimension_1";

	private static final Logger LOG = Logger.getLogger(SATasksByCreateDateMetricService.class);

	/**
	 * @see com.quanotro.datamart.service.ReportPopulationService#executeAndPopulate(com.quanotro.datamart.jaxb.ConnectionType, com.quanotro.datamart.jaxb.ConnectionType, java.lang.String)
	 */
	@Override
	public void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion, String reportConfigId) throws DataMartException {

		LOG.info("generating SATasksByCreateDateMetricService Report");
		List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();

		// The id is checked against the mart connection, not the query connection.
		if (!validateReportConfigID(martConncetion, reportConfigId)) {
			throw new DataMartException("Configuration Error", "Configuration ID not found");
		}

		// The empty list created above is replaced by the generated one.
		reportBeanList = generateReportData(reportConfigId, queryConncetion);

		this.upsertReportDeatils(martConncetion, reportBeanList);

		LOG.info("Data generated at Datamart");

	}

	/**
	 * @param reportConfigId
	 * @param connection
	 * @throws DataMartException
	 */
	@SuppressWarnings("null")
	private List<ReportDetailBean> generateReportData(String reportConfigId, ConnectionType connection) throws DataMartException {
		Connection dbConn = null;
		ResultSet resultSet = null;
		Statement statement = null;
		ReportDetailBean detailBean = null;
		List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
		// The formatter is created inside this method, so each call uses its own instance.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date createDate = null;
		LOG.info("generating Report Data for SATasksByCreateDateMetricService");
		try {
			dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
			statement = dbConn.createStatement();
			resultSet = statement.executeQuery(SUBJECT_AREA_TASKS_BY_CREATE_DATE_QUERY);

			while (resultSet.next()) {
				detailBean = new ReportDetailBean();
				detailBean.setReportConfigID(reportConfigId);
				detailBean.setDimension1Value(resultSet.getString(FIELD_DIMENSION_1));
				detailBean.setDimension2Value(resultSet.getString(FIELD_DIMENSION_2));
				// The day is read as a java.sql.Date. A null create date produces a null time
				// period, which the upsert matches with "IS null".
				createDate = resultSet.getDate(FIELD_TIMEPERIOD_VALUE);
				detailBean.setTimePeriodValue(createDate == null ? null : sdf.format(createDate));
				// The count is read as a string because the detail bean and the metric column
				// carry the value as text.
				detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
				reportDetails.add(detailBean);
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

		LOG.info("**Finished Report Details**");
		return reportDetails;

	}

}
