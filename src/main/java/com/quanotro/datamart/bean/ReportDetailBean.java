package com.quanotro.datamart.bean;

/**
 * Bean for storing one detail row of a report (a row of C_REPOS_RPT_DETAILS).
 * 
 */
public class ReportDetailBean {
    private String reportConfigID;
    private String dimension1Value;
    private String dimension2Value;
    private String timePeriodValue;
    private String metricValue;

    /**
     * @return the reportConfigID
     */
    public String getReportConfigID() {
        return reportConfigID;
    }

    /**
     * @param reportConfigID the reportConfigID to set
     */
    public void setReportConfigID(String reportConfigID) {
        this.reportConfigID = reportConfigID;
    }

    /**
     * @return the dimension1Value
     */
    public String getDimension1Value() {
        return dimension1Value;
    }

    /**
     * @param dimension1Value the dimension1Value to set
     */
    public void setDimension1Value(String dimension1Value) {
        this.dimension1Value = dimension1Value;
    }

    /**
     * @return the dimension2Value
     */
    public String getDimension2Value() {
        return dimension2Value;
    }

    /**
     * @param dimension2Value the dimension2Value to set
     */
    public void setDimension2Value(String dimension2Value) {
        this.dimension2Value = dimension2Value;
    }

    /**
     * @return the timePeriodValue
     */
    public String getTimePeriodValue() {
        return timePeriodValue;
    }

    /**
     * @param timePeriodValue the timePeriodValue to set
     */
    public void setTimePeriodValue(String timePeriodValue) {
        this.timePeriodValue = timePeriodValue;
    }

    /**
     * @return the metricValue
     */
    public String getMetricValue() {
        return metricValue;
    }

    /**
     * @param metricValue the metricValue to set
     */
    public void setMetricValue(String metricValue) {
        this.metricValue = metricValue;
    }
}
