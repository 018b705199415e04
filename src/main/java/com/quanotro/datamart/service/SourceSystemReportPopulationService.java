/*
 * Counts active records (HUB_STATE_IND = 1) per source system for each subject area, and writes
 * them to the mart as rows keyed by subject area name and system. executeAndPopulate validates the
 * configuration ID on the mart connection. generateReportData then loads all subject areas, opens
 * one connection and one statement on the query side, and runs one grouped query per area against
 * the table name returned by getXrefName. Areas that have a filter column add an equality
 * condition on that column. All collected rows go to upsertReportDeatils in a single call.
 */
package com.quanotro.datamart.service;

import com.quanotro.datamart.bean.ReportDetailBean;
import com.quanotro.datamart.bean.SubjectAreaBean;
import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.jaxb.DbVendorType;
import com.quanotro.datamart.util.ConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SourceSystemReportPopulationService 
 * Service loop through all subject areas and generates data for source system with whom data is linked or is filtered leveraging the filter column
 *
 */
public class SourceSystemReportPopulationService extends ReportPopulationService {
	//SQL queries to get total active records per source system
	private static final String ORA_QUERY_SOURCE_SYSTEM_NO_FILTER_COL = "SELECT ROWID_SYSTEM SOURCE_SYSTEM ,"
			+ "COUNT(1) TOTAL_RECORDS  from %1$s WHERE HUB_STATE_IND = 1 GROUP BY ROWID_SYSTEM ";
	/**
	 * %1$s is the table, %2$s the filter column and %3$s the filter value, which is placed inside
	 * single quotes.
	 */
	private static final String ORA_QUERY_SOURCE_SYSTEM_FILTER_COL = "SELECT ROWID_SYSTEM SOURCE_SYSTEM ,"
			+ "COUNT(1) TOTAL_RECORDS  from   %1$s where HUB_STATE_IND = 1 AND %2$s = '%3$s' group by ROWID_SYSTEM ";

	
	/**
	 * These labels must match the SOURCE_SYSTEM and TOTAL_RECORDS aliases in both queries.
	 */
	private static final String FIELD_TOTAL_RECORDS = "TOTAL_RECORDS";
	private static final String FIELD_SOURCE_SYSTEM = "SOURCE_SYSTEM";
	private static final Logger LOG = Logger.getLogger(SourceSystemReportPopulationService.class);

	@Override
	public void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion,
			String reportConfigID) throws DataMartException {
		LOG.info("generating SourceSystemReportPopulationService Report");
		List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();
		if (!validateReportConfigID(martConncetion, reportConfigID)) {
			throw new DataMartException("Configuration Error","Configuration ID not found");
		}
		reportBeanList = generateReportData(reportConfigID, queryConncetion);
		upsertReportDeatils(martConncetion, reportBeanList);
		LOG.info("Data generated at Datamart");
	}

	private List<ReportDetailBean> generateReportData(String reportConfigID, ConnectionType connection)
			throws DataMartException {
		List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
		ReportDetailBean detailBean = null;
		ResultSet resultSet = null;
		// Subject areas are read through the same query-side ConnectionType before the shared
		// connection is opened.
		List<SubjectAreaBean> subjectAreaList = retrieveAllSubjectAreas(connection);
		LOG.info("generating Report Data for "+SourceSystemReportPopulationService.class.getName());
		Iterator<SubjectAreaBean> saIter = subjectAreaList.iterator();
		// One connection and one statement serve every subject-area query; they are released only
		// in the finally block at the end.
		Connection dbConn = (Connection) ConnectionFactory.getInstance().createConnection(connection).getConnection();
		Statement statement = null;
		try {
			// If creating the statement fails, the connection is closed here, because the cleanup
			// block of the later try is never reached.
			if (dbConn != null) {
				statement = dbConn.createStatement();
			}
		} catch (SQLException e) {
			try {
				dbConn.close();
			} catch (SQLException e1) {
				LOG.error(e1.getMessage(), e1);
			}
			throw new DataMartException("SQL Error", e.getMessage(), e);
		}
		
		try {
			while (saIter.hasNext()) {
			SubjectAreaBean saBean = saIter.next();
				// Only ORACLE and DB_2 vendors get a query, in both branches; any other vendor
				// runs nothing.
				if(saBean.getSubjectAreaFilterColumn() ==null){
					if(DbVendorType.ORACLE==connection.getDbVendor() || DbVendorType.DB_2==connection.getDbVendor()){
						resultSet = statement.executeQuery(String.format(ORA_QUERY_SOURCE_SYSTEM_NO_FILTER_COL,getXrefName(saBean.getTableName())));
					}
				}else{
					if(DbVendorType.ORACLE==connection.getDbVendor() || DbVendorType.DB_2==connection.getDbVendor()){
						// quotes in the filter value are doubled so the value stays inside the SQL literal
						String filterValue = saBean.getSubjectAreafilterValue();
						// With table T, column C and value A'B, the query ends with "where
						// HUB_STATE_IND = 1 AND C = 'A''B' group by ROWID_SYSTEM".
						resultSet = statement.executeQuery(String.format(ORA_QUERY_SOURCE_SYSTEM_FILTER_COL,getXrefName(saBean.getTableName()),saBean.getSubjectAreaFilterColumn(),filterValue == null ? null : filterValue.replace("'", "''")));
					}
				}
				// A null resultSet means no query has run, so the vendor is reported as
				// unsupported instead of reading from a missing result.
				if (resultSet == null) {
					throw new DataMartException("Configuration Error", "Unsupported database vendor: " + connection.getDbVendor());
				}
				while (resultSet.next()) {
					detailBean = new ReportDetailBean();
					detailBean.setReportConfigID(reportConfigID);
					// Dimension 1 comes from the subject area bean rather than from the query, and
					// no time period is set for this metric.
					detailBean.setDimension1Value(saBean.getSubjectAreaName());
					// trim removes surrounding whitespace from the system ID; for example, "SYS1
					// " becomes "SYS1".
					detailBean.setDimension2Value(resultSet.getString(FIELD_SOURCE_SYSTEM).trim());
					detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
					reportDetails.add(detailBean);
				}
			}
		} catch (SQLException e) {
			// SQL failures are wrapped. The DataMartException thrown for an unsupported vendor
			// passes through unchanged, and cleanup still runs in both cases.
			throw new DataMartException("SQL Error", e.getMessage(), e);
		} finally {
			// Each close sits in its own try block, so a failed close does not skip the others;
			// such failures are only logged.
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
