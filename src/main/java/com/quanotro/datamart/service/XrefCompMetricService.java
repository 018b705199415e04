/*
 * Builds the cross-reference completeness report: for every subject area it counts how many active
 * records in that area's xref table fall into each bucket of cross-reference count, and writes the
 * counts to the data mart. executeAndPopulate validates the configuration id on the mart
 * connection before generateReportData touches the query database. generateReportData loads the
 * subject areas, opens one connection and one statement, and runs one grouped query per area, with
 * or without a filter column, on that same statement. The beans from all areas are upserted
 * together.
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

/****
 *The class deals with population of data for XREF Completeness report.
 * 
 */
public class XrefCompMetricService extends ReportPopulationService {
	
	private static final String FIELD_TOTAL_RECORDS = "TOTAL_RECORDS";
	private static final String FIELD_XREF_COMP = "XREF_COMP";

	/**
	 * The inner query counts rows per ROWID_OBJECT with HUB_STATE_IND = 1, and DECODE maps each
	 * count to a bucket: 1 to singleton, 2-3, 4-5, 6 through 10 to 6-10, anything else to More
	 * Than 10. The outer query then counts objects per bucket, so an object with 7 qualifying rows
	 * adds one to 6-10; %1$s is the table name.
	 */
	private static final String ORA_QUERY_SOURCE_SYSTEM_NO_FILTER_COL="select iq.xref_comp "+FIELD_XREF_COMP+",COUNT("+FIELD_XREF_COMP+") "+FIELD_TOTAL_RECORDS+" from ((select  DECODE(NUM_OF_XREFS "+
	 ",1, 'singleton' ,'2' ,'2-3','3','2-3','4','4-5','5','4-5','6','6-10','7','6-10','8','6-10','9','6-10','10','6-10','More Than 10') as "+FIELD_XREF_COMP+" from (select ROWID_OBJECT "+
	 ",  COUNT(1)  NUM_OF_XREFS from %1$s P "+	 
	 " WHERE HUB_STATE_IND = 1 " +
	 "group by ROWID_OBJECT  ))) iq "+ 
	 "  group by  xref_comp ";
	
	/**
	 * Same bucketing, limited to rows where column %2$s equals the quoted literal %3$s; the value
	 * is inlined into the SQL text, which is why the caller doubles its quotes.
	 */
	private static final String ORA_QUERY_SOURCE_SYSTEM_FILTER_COL="select iq.xref_comp "+FIELD_XREF_COMP+",COUNT("+FIELD_XREF_COMP+") "+FIELD_TOTAL_RECORDS+" "+
	 " from ((select  DECODE(NUM_OF_XREFS "+
	 ",1, 'singleton' ,'2' ,'2-3','3','2-3','4','4-5','5','4-5','6','6-10','7','6-10','8','6-10','9','6-10','10','6-10','More Than 10') as "+FIELD_XREF_COMP+" from (select ROWID_OBJECT "+
	 ",  COUNT(1)  NUM_OF_XREFS from %1$s P "+	 
	 " where HUB_STATE_IND = 1 AND %2$s = '%3$s' " +
	 "group by ROWID_OBJECT  ))) iq "+
	 "  group by  xref_comp";
		
	private static final Logger LOG = Logger.getLogger(XrefCompMetricService.class);

	@Override
	public void executeAndPopulate(ConnectionType martConncetion, ConnectionType queryConncetion, String reportConfigId) throws DataMartException {
			
		LOG.info("generating XrefCompMetricService Report");	
		List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();
		
		//validate report configuration Id
		if(!validateReportConfigID(martConncetion, reportConfigId)){
			throw new DataMartException("Configuration Error","Configuration ID not found");
		}		
		
		reportBeanList = generateReportData(reportConfigId, queryConncetion);
		upsertReportDeatils(martConncetion, reportBeanList);
		LOG.info("Data generated at Datamart");
	}

	private List<ReportDetailBean> generateReportData(String reportConfigId, ConnectionType connection)throws DataMartException {
		
		List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
		ReportDetailBean detailBean = null;
		ResultSet resultSet = null;
		// The subject areas are read before the connection opens, and their list order sets the
		// order of the detail rows.
		List<SubjectAreaBean> subjectAreaList = retrieveAllSubjectAreas(connection);
		Iterator<SubjectAreaBean> saIter = subjectAreaList.iterator();
		Connection dbConn =  (Connection)ConnectionFactory.getInstance().createConnection(connection).getConnection();
		Statement statement = null;
		SubjectAreaBean saBean ;
		LOG.info("generating Report Data for "+XrefCompMetricService.class.getName());	

		// If statement creation fails, the connection is closed here, because the later try whose
		// finally closes resources has not been entered yet.
		try {			
			if(dbConn != null) {
				statement =dbConn.createStatement();
			}
		}catch (SQLException e) {
			try {
				dbConn.close();
			} catch (SQLException e1) {
				LOG.error(e1.getMessage(),e1);
			}
			throw new DataMartException("SQL Error",e.getMessage(),e);
		}		
		try {
			while (saIter.hasNext()) {
				saBean = saIter.next();
				//if subjectAreaFilterColumn is not given in configuration file
				if(saBean.getSubjectAreaFilterColumn()==null){
					// Only Oracle and DB2 get a query, and both use the same DECODE-based text.
					if(DbVendorType.ORACLE == connection.getDbVendor() || DbVendorType.DB_2 == connection.getDbVendor()){
						resultSet = statement.executeQuery(String.format(ORA_QUERY_SOURCE_SYSTEM_NO_FILTER_COL, getXrefName(saBean.getTableName())));	
					} 
				}else {
					if(DbVendorType.ORACLE == connection.getDbVendor() || DbVendorType.DB_2 == connection.getDbVendor()){
						// quotes in the filter value are doubled so it stays a single SQL literal
						String filterValue = saBean.getSubjectAreafilterValue();
						if(filterValue != null){
							// For example A'B is inlined as 'A''B'; a null value reaches
							// String.format unchanged, which renders it as null.
							filterValue = filterValue.replace("'", "''");
						}
						resultSet = statement.executeQuery(String.format(ORA_QUERY_SOURCE_SYSTEM_FILTER_COL, getXrefName(saBean.getTableName()),saBean.getSubjectAreaFilterColumn(),filterValue));
					}										
				}
				// When neither vendor branch has run and no earlier area produced a result set,
				// resultSet is still null and the vendor is reported as unsupported.
				if (resultSet == null) {
					throw new DataMartException("Configuration Error","Unsupported database vendor: "+connection.getDbVendor());
				}
				while (resultSet.next()) {
					detailBean = new ReportDetailBean();
					detailBean.setReportConfigID(reportConfigId);
					detailBean.setDimension1Value(saBean.getSubjectAreaName());
					// The subject area name becomes the first dimension, and the trimmed bucket
					// label becomes the second.
					detailBean.setDimension2Value(resultSet.getString(FIELD_XREF_COMP).trim());
					detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
					reportDetails.add(detailBean);
				}
			}
		}catch(SQLException e){
			throw new DataMartException("SQL Error",e.getMessage(),e);
		} finally {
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
