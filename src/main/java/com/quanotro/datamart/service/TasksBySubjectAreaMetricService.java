/*
 * Counts task assignments per subject area in the query database and writes one report detail row
 * per subject area into the data mart. executeAndPopulate first checks the report configuration id
 * on the mart connection. Then generateReportData runs one fixed query on the query connection,
 * and the resulting beans go to the inherited upsert. Nothing is written when the id check fails.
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

/****
 * This class deals populating data for Tasks by Subject Area report.
 * 
 * 
 */
public class TasksBySubjectAreaMetricService extends ReportPopulationService {
	/**
	 * These constants are the column labels the query assigns, so the SELECT aliases and the
	 * getString reads stay in step; renaming only one side breaks the lookup.
	 */
	private static final String FIELD_TOTAL_RECORDS = "total_records";
	private static final String FIELD_TIMEPERIOD_VALUE = "TIMEPERIOD_VALUE";
	private static final String FIELD_DIMENSION_2 = "dimension_2";
	private static final String FIELD_DIMENSION_1 = "dimension_1";
	/**
	 * The inner join drops subject areas that have no task assignment, so they produce no row; an
	 * area that twelve assignments point at yields dimension_1 = its name and total_records = 12,
	 * with the second dimension and time period selected as null.
	 */
	private static final String TASKS_BY_SUBJECT_AREA_QUERY="select name "+FIELD_DIMENSION_1+" , null "+FIELD_DIMENSION_2+" , null timeperiod_value ,count(1) "+FIELD_TOTAL_RECORDS+" from c_repos_subject_area sa JOIN c_repos_task_assignment ta ON SA.ROWID_SUBJECT_AREA = TA.ROWID_SUBJECT_AREA group by name ";    
	private static final Logger LOG = Logger.getLogger(TasksBySubjectAreaMetricService.class);

	@Override
	public void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion, String reportConfigId) throws DataMartException {
			
		LOG.info("generating TasksBySubjectAreaMetricService Report");	
		List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();
		
		//Validate Report ConfigId
		if(!validateReportConfigID(martConncetion, reportConfigId)){
			throw new DataMartException("Configuration Error","Configuration ID not found");
		}
		
		//generate data and populates
		reportBeanList = generateReportData(reportConfigId, queryConncetion);
		// The upsert runs only after the whole list has been built, so a query failure throws
		// before anything reaches the mart.
		upsertReportDeatils(martConncetion, reportBeanList);
		LOG.info("Data generated at Datamart");
	}

	private List<ReportDetailBean> generateReportData(String reportConfigId, ConnectionType connection)throws DataMartException {
				
		Connection dbConn = null;
		ResultSet resultSet = null;
		Statement statement = null;
		ReportDetailBean detailBean = null;
		List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
		
		LOG.info("generating Report Data for "+TasksBySubjectAreaMetricService.class.getName());	
		

		try {
			// The factory returns a generic wrapper whose getConnection result is cast to a JDBC
			// connection, which this method then closes in the finally block.
			dbConn = (Connection)ConnectionFactory.getInstance().createConnection(connection).getConnection();
			statement = dbConn.createStatement();			
			resultSet = statement.executeQuery(TASKS_BY_SUBJECT_AREA_QUERY);
			// With an empty result set the loop never runs and an empty list is returned.
			while (resultSet.next()) {
				detailBean = new ReportDetailBean();
				detailBean.setReportConfigID(reportConfigId);				
				detailBean.setDimension1Value(resultSet.getString(FIELD_DIMENSION_1));
				detailBean.setDimension2Value(resultSet.getString(FIELD_DIMENSION_2));
				detailBean.setTimePeriodValue(resultSet.getString(FIELD_TIMEPERIOD_VALUE));
				detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
				reportDetails.add(detailBean);
			}
		}catch(SQLException e){
			throw new DataMartException("SQL Error",e.getMessage(),e);
		} finally {
			// Each resource is closed in its own try, result set then statement then connection,
			// so a failure closing one is logged and does not keep the others open.
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
			try {
				if (statement != null)
					statement.close();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
			try {
				if (dbConn != null)
					dbConn.close();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
		}
		LOG.info("**Finished Report Details**");
		return reportDetails;
	}
}
