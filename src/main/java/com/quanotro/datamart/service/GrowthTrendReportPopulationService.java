/*
 * Builds a cumulative daily growth report for each subject area and writes it to the data mart.
 * executeAndPopulate checks the report configuration ID, and generateReportData then walks every
 * subject area returned by retrieveAllSubjectAreas. For each area it reads the second-most-recent
 * stored row from the mart through getLatestForCurrentSA. It then counts records per creation day
 * on the query connection, from just after that row's date up to yesterday. generateCumulativeData
 * turns those daily counts into running totals seeded with the stored row's value, and the
 * combined list for all areas goes to upsertReportDeatils.
 */
package com.quanotro.datamart.service;

import com.quanotro.datamart.bean.ReportDetailBean;
import com.quanotro.datamart.bean.SubjectAreaBean;
import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionType;
import com.quanotro.datamart.util.ConnectionFactory;
import com.quanotro.datamart.util.DetailBeanComparatorByTimeperiodValue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Executes the growth trend queries per subject area and populates the cumulative report data.
 * 
 */
public class GrowthTrendReportPopulationService
    extends ReportPopulationService
{
    /**
     * Counts rows with HUB_STATE_IND = 1 per truncated creation day for one table. %1$s is the
     * table name and %2$s the filter column, both placed into the SQL text, while the filter
     * value, the exclusive lower day and the inclusive upper day are bound as parameters 1 to 3.
     */
    private static final String ORA_QUERY_GROWTH_METRIC_WITH_FILTER_COL = "select  TRUNC(CREATE_DATE) CREATE_DATE, COUNT(1) TOTAL_RECORDS  from %1$s where HUB_STATE_IND = 1 and %2$s=? and TRUNC(CREATE_DATE) > ? and TRUNC(CREATE_DATE) <= ? group by TRUNC(CREATE_DATE )";

    /**
     * Same per-day count without a filter column, so only the exclusive lower day and the
     * inclusive upper day are bound.
     */
    private static final String ORA_QUERY_GROWTH_METRIC_NO_FILTER_COL =
        "select TRUNC(CREATE_DATE) CREATE_DATE, COUNT(1) TOTAL_RECORDS  from %1$s where hub_state_ind = 1 and TRUNC(CREATE_DATE) > ? and TRUNC(CREATE_DATE) <= ?  group by TRUNC(CREATE_DATE)";
    
    /**
     * Filtered count with no lower bound, used when the mart holds no earlier row for the subject
     * area, so every day up to the upper bound is counted.
     */
    private static final String ORA_QUERY_GROWTH_METRIC_WITH_FILTER_COL_NO_DT = "select  TRUNC(CREATE_DATE) CREATE_DATE, COUNT(1) TOTAL_RECORDS  from %1$s where HUB_STATE_IND = 1 and %2$s=? and TRUNC(CREATE_DATE) <= ? group by TRUNC(CREATE_DATE )";

    /**
     * Unfiltered count with no lower bound; only the upper day is bound.
     */
    private static final String ORA_QUERY_GROWTH_METRIC_NO_FILTER_COL_NO_DT =
        "select TRUNC(CREATE_DATE) CREATE_DATE, COUNT(1) TOTAL_RECORDS  from %1$s where hub_state_ind = 1 and TRUNC(CREATE_DATE) <= ? group by TRUNC(CREATE_DATE)";

    /**
     * Parses TIMEPERIOD_VALUE as a date, ranks one subject area's rows for one report
     * configuration newest first, and keeps rank 2, so it returns no row when fewer than two rows
     * are stored.
     */
    private static final String ORA_QUERY_GROWTH_METRIC_LATEST =
        "SELECT second_recent_date ,metric_value from ( select TO_DATE(TIMEPERIOD_VALUE,'mm-dd-yyyy') SECOND_RECENT_DATE, METRIC_VALUE , "
            + "row_number() over (order by to_date(timeperiod_value,'mm-dd-yyyy') desc) as row_num "
            + "from c_repos_rpt_details where DIMENSION_VALUE_1 = ? and rowid_rpt_config = ?) T WHERE row_num = 2";

    private static final String FIELD_TOTAL_RECORDS = "TOTAL_RECORDS";

    private static final String FIELD_CREATE_DATE = "CREATE_DATE";

    /**
     * Pattern used both to write TIMEPERIOD_VALUE and to parse it back; it matches the
     * 'mm-dd-yyyy' mask the SQL applies to the same column.
     */
    private static final String DATE_FORMAT = "MM-dd-yyyy";

    private static final String FIELD_SECOND_RECENT_DATE = "SECOND_RECENT_DATE";

    private static final String FIELD_METRIC_VALUE = "METRIC_VALUE";

    private static final Logger LOG = Logger.getLogger(GrowthTrendReportPopulationService.class);

    @Override
    public void executeAndPopulate(ConnectionType martConnection, ConnectionType queryConncetion, String reportConfigId)
        throws DataMartException
    {
        LOG.info("generating GrowthTrendReportPopulationService Report");
        List<ReportDetailBean> reportBeanList = new ArrayList<ReportDetailBean>();
        // The ID is checked against the mart before any subject area is queried, so an unknown ID
        // stops the run with a configuration error.
        if (!validateReportConfigID(martConnection, reportConfigId)) {
            throw new DataMartException("Configuration Error", "Configuration ID not found");
        }
        reportBeanList = generateReportData(reportConfigId, queryConncetion, martConnection);
        upsertReportDeatils(martConnection, reportBeanList);
        LOG.info("Data generated at Datamart");
    }

    /**
     * @param reportConfigId
     * @param queryConnection
     * @param martConnection
     * @return report details of all subject areas.
     * @throws DataMartException
     */
    private List<ReportDetailBean> generateReportData(String reportConfigId, ConnectionType queryConnection,
                                                      ConnectionType martConnection)
        throws DataMartException
    {
        List<ReportDetailBean> reportDetails = new ArrayList<ReportDetailBean>();
        List<ReportDetailBean> subjectAreaReportDetails = null;
        ReportDetailBean detailBean = null;
        ResultSet resultSet = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        ReportDetailBean latestDetailBean = null;
        Calendar cal = null;
        // Subject areas are read through the query connection; each supplies the table, an
        // optional filter column and value, and the name stored as DIMENSION_VALUE_1.
        List<SubjectAreaBean> subjectAreaList = retrieveAllSubjectAreas(queryConnection);
        Iterator<SubjectAreaBean> saIter = subjectAreaList.iterator();
        // One query connection serves every subject area in the loop and is closed only in the
        // finally block.
        Connection dbConn =
            (Connection) ConnectionFactory.getInstance().createConnection(queryConnection).getConnection();
        PreparedStatement pstatement = null;
        LOG.info("generating Report Data for " + GrowthTrendReportPopulationService.class.getName());
        try {
            while (saIter.hasNext()) {
                subjectAreaReportDetails = new ArrayList<ReportDetailBean>();
                SubjectAreaBean saBean = saIter.next();
                // The stored row ranked second, not the newest, is used. Its date is the exclusive
                // lower bound, so the newest stored day is counted again and its running total is
                // rebuilt from the value before it.
                latestDetailBean = getLatestForCurrentSA(reportConfigId, saBean.getSubjectAreaName(), martConnection);
                // the previous subject area's query is closed before the next is prepared
                if (resultSet != null) {
                    resultSet.close();
                }
                if (pstatement != null) {
                    pstatement.close();
                }
                // Four query shapes exist: whether a filter column exists decides the WHERE text,
                // and whether a stored row was found decides whether there is a lower bound.
                if (saBean.getSubjectAreaFilterColumn() == null) {
                    if (latestDetailBean != null) {
                        pstatement =
                            dbConn.prepareStatement(
                                                    String.format(ORA_QUERY_GROWTH_METRIC_NO_FILTER_COL,
                                                                  getXrefName(saBean.getTableName())));
                        // The upper bound is one day before now, so today's partial counts are
                        // left out, while yesterday's truncated date still falls at or below the
                        // bound.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, -1);
                        // The stored time-period text is parsed back with DATE_FORMAT to form the
                        // lower bound.
                        pstatement.setDate(1, new java.sql.Date(sdf.parse(latestDetailBean.getTimePeriodValue())
                            .getTime()));
                        pstatement.setDate(2, new java.sql.Date(cal.getTimeInMillis()));
                        resultSet = pstatement.executeQuery();
                    } else {
                        pstatement =
                            dbConn.prepareStatement(
                                                    String.format(ORA_QUERY_GROWTH_METRIC_NO_FILTER_COL_NO_DT,
                                                                  getXrefName(saBean.getTableName())));
                        cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, -1);
                        pstatement.setDate(1, new java.sql.Date(cal.getTimeInMillis()));
                        resultSet = pstatement.executeQuery();
                    }
                } else if (latestDetailBean != null) {
                    pstatement =
                        dbConn.prepareStatement(
                                                String.format(String.format(ORA_QUERY_GROWTH_METRIC_WITH_FILTER_COL,
                                                                            getXrefName(saBean.getTableName()),
                                                                            saBean.getSubjectAreaFilterColumn())));
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -1);
                    pstatement.setString(1, saBean.getSubjectAreafilterValue());
                    pstatement.setDate(2, new java.sql.Date(sdf.parse(latestDetailBean.getTimePeriodValue())
                        .getTime()));
                    pstatement.setDate(3, new java.sql.Date(cal.getTimeInMillis()));
                    resultSet = pstatement.executeQuery();
                } else {
                    pstatement =
                        dbConn.prepareStatement(
                                                String.format(String.format(ORA_QUERY_GROWTH_METRIC_WITH_FILTER_COL_NO_DT,
                                                                            getXrefName(saBean.getTableName()),
                                                                            saBean.getSubjectAreaFilterColumn())));
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -1);
                    pstatement.setString(1, saBean.getSubjectAreafilterValue());
                    pstatement.setDate(2, new java.sql.Date(cal.getTimeInMillis()));
                    resultSet = pstatement.executeQuery();
                }
                // Each returned day becomes one bean whose metric is that day's count, read as a
                // string.
                while (resultSet.next()) {
                    detailBean = new ReportDetailBean();
                    detailBean.setReportConfigID(reportConfigId);
                    detailBean.setDimension1Value(saBean.getSubjectAreaName());
                    detailBean.setTimePeriodValue(sdf.format(resultSet.getDate(FIELD_CREATE_DATE)));
                    detailBean.setMetricValue(resultSet.getString(FIELD_TOTAL_RECORDS));
                    subjectAreaReportDetails.add(detailBean);
                }
                // With no stored row the running total starts at zero; otherwise it starts at the
                // stored row's metric value. For example, a seed of 500 with daily counts 20 and 5
                // gives 520 and 525.
                subjectAreaReportDetails =
                    generateCumulativeData(Integer.parseInt(latestDetailBean == null ? "0" : latestDetailBean
                        .getMetricValue()), subjectAreaReportDetails);
                reportDetails.addAll(subjectAreaReportDetails);
            }

        } catch (SQLException e) {
            // SQL and parse failures are both wrapped in DataMartException, ending the whole run;
            // nothing from earlier subject areas is written, because the upsert happens only after
            // this method returns.
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } catch (ParseException e) {
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {
            // Closes the last result set and statement left open by the loop, then the query
            // connection; each close failure is only logged, so the remaining closes still run.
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
        LOG.info("**Finished Report Details**");
        return reportDetails;
    }

    /**
     * @param rowidReportConfig
     * @param subjectArea
     * @param martConnection
     * @return ReportDetailBean
     * @throws DataMartException
     */
    private ReportDetailBean getLatestForCurrentSA(String rowidReportConfig, String subjectArea,
                                                   ConnectionType martConnection)
        throws DataMartException
    {
        LOG.info("Retriving Subject Area");
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        ReportDetailBean bean = null;
        // A separate mart connection is opened and closed for each subject area lookup.
        Connection dbConn =
            (Connection) ConnectionFactory.getInstance().createConnection(martConnection).getConnection();
        try {
            pstatement = dbConn.prepareStatement(ORA_QUERY_GROWTH_METRIC_LATEST);
            pstatement.setString(1, subjectArea);
            pstatement.setString(2, rowidReportConfig);
            resultSet = pstatement.executeQuery();
            // The query gives at most one row. A null return means there is no second row, so the
            // caller counts every day up to yesterday.
            if (resultSet.next()) {
                bean = new ReportDetailBean();
                Date secondRecentDate = resultSet.getDate(FIELD_SECOND_RECENT_DATE);
                // A null date yields a null time-period value instead of a format error.
                bean.setTimePeriodValue(secondRecentDate == null ? null : new SimpleDateFormat(DATE_FORMAT)
                    .format(secondRecentDate));
                bean.setMetricValue(resultSet.getString(FIELD_METRIC_VALUE));
            }

        } catch (SQLException e) {
            throw new DataMartException("SQL Error", e.getMessage(), e);
        } finally {
            try {
                if (resultSet != null)
                    resultSet.close();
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
        return bean;
    }

    /**
     * @param initValue
     * @param beanList
     * @return List<ReportDetailBean>
     */
    private List<ReportDetailBean> generateCumulativeData(int initValue, List<ReportDetailBean> beanList)
    {
        // The running total is carried from one bean to the next.
        int currentValue = initValue;
        ReportDetailBean bean = null;
        // The list is sorted with the comparator before summing, so each total includes every
        // entry ordered ahead of it; the beans are changed in place and the same list is returned.
        Collections.sort(beanList, new DetailBeanComparatorByTimeperiodValue());
        ListIterator<ReportDetailBean> beanListIter = beanList.listIterator();
        while (beanListIter.hasNext()) {
            bean = beanListIter.next();
            // Each metric value must be an integer string, otherwise Integer.parseInt throws
            // NumberFormatException.
            currentValue = Integer.parseInt(bean.getMetricValue()) + currentValue;
            bean.setMetricValue(String.valueOf(currentValue));
            beanListIter.set(bean);
        }
        return beanList;
    }
}
