package com.quanotro.datamart.util;

import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.service.ReportPopulationService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/****
 * This class defines a method to generate the sequence.
 * 
 * 
 */
public class SequenceGenerator {
	private static final String QUERY_GET_LATEST_SEQ = "SELECT KEY_COUNT FROM C_REPOS_SEQUENCE WHERE SEQUENCE_NAME='C_REPOS_ID_SEQ' FOR UPDATE";
	private static SequenceGenerator object = null;
	private static final Logger LOG = Logger.getLogger(ReportPopulationService.class);
	/****
	 * This method is to return the instance of SequenceGenerator class.
	 * @return the shared SequenceGenerator instance
	 */
	public static synchronized SequenceGenerator getInstance(){		
		if (object == null) {
			object = new SequenceGenerator();
		}
		return object;
	}
	/****
	 * This method returns a unique sequence. 
	 * 
	 * @param dbConn connection holding the sequence table
	 * @return the next sequence value
	 * @throws DataMartException
	 */
	public String generateId(java.sql.Connection dbConn) throws DataMartException {
		String id = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = dbConn.prepareStatement(QUERY_GET_LATEST_SEQ,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			rs = ps.executeQuery();
			if (rs.next()) {
				int nxt = rs.getInt(1) + 1;
				rs.updateInt(1, nxt);
				id = String.valueOf(nxt);
				rs.updateRow();
				dbConn.commit();
			} else {
				throw new DataMartException("System Error","Couldn't generate key. Cannot find sequence with name 'C_REPOS_ID_SEQ'");
			}
		} catch (SQLException e) {
			try{
				dbConn.rollback();
				}catch (SQLException e1) {
					LOG.error(e1.getMessage(),e1);
				}
			throw new DataMartException("SQL Error",e.getMessage(),e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
		}
		return id;
	}
}
