package com.quanotro.datamart.bean;

/**
 * Bean for storing subject specific information.
 * 
 */
public class SubjectAreaBean {
    private String tableName;
    private String subjectAreaName;
    private String subjectAreaFilterColumn;
    private String subjectAreafilterValue;

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }
    
    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    /**
     * @return the subjectAreaName
     */
    public String getSubjectAreaName() {
        return subjectAreaName;
    }
    
    /**
     * @param subjectAreaName the subjectAreaName to set
     */
    public void setSubjectAreaName(String subjectAreaName) {
        this.subjectAreaName = subjectAreaName;
    }
    
    /**
     * @return the subjectAreaFilterColumn
     */
    public String getSubjectAreaFilterColumn() {
        return subjectAreaFilterColumn;
    }
    
    /**
     * @param subjectAreaFilterColumn the subjectAreaFilterColumn to set
     */
    public void setSubjectAreaFilterColumn(String subjectAreaFilterColumn) {
        this.subjectAreaFilterColumn = subjectAreaFilterColumn;
    }
	
    /**
     * @return the subjectAreafilterValue
     */
	public String getSubjectAreafilterValue() {
		return subjectAreafilterValue;
	}

    /**
     * @param subjectAreafilterValue the subjectAreafilterValue to set
     */
	public void setSubjectAreafilterValue(String subjectAreafilterValue) {
		this.subjectAreafilterValue = subjectAreafilterValue;
	}
}
