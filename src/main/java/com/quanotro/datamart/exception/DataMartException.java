/*
 * Checked exception that carries a category string alongside its message and optional cause, so
 * callers can tell configuration, connectivity, system, SQL and unknown failures apart. The
 * ERR_TYP constants are the category values used when these exceptions are built.
 */
package com.quanotro.datamart.exception;

/**
 * User defined generic Exception which defines the exception type.
 * 
 */
public class DataMartException extends Exception {

    private static final long serialVersionUID = -2271911999615998351L;
    
    public static final String ERR_TYP_CONFIG_ERR = "Configuration Error";
    
    public static final String ERR_TYP_CONN_ERR = "Connectivity Error";

    public static final String ERR_TYP_SYS_ERR = "System Error";

    public static final String ERR_TYP_UNKNWN_ERR = "Unknown Error";
    
    public static final String ERR_TYP_SQL = "SQL Error";
    
    /**
     * Category label, normally one of the ERR_TYP constants; it is null when built with the
     * no-argument constructor and can be replaced later through setExceptionType.
     */
    protected String exceptionType;

    public DataMartException() {}

    public DataMartException(String exceptionType, String msg) {
        super(msg);
        this.exceptionType = exceptionType;
    }

    public DataMartException(String exceptionType, String msg, Throwable excp) {
        super(msg, excp);
        this.exceptionType = exceptionType;

    }

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	/**
	 * @return the exceptionType
	 */
	public String getExceptionType() {
		return exceptionType;
	}

	/**
	 * @param exceptionType the exceptionType to set
	 */
	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

}
