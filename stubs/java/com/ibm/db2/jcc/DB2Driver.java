/*
 * STAND-IN, not IBM's DB2 JDBC driver. It takes the URLs that DBConnection builds,
 * jdbc:db2://HOST:PORT/DB, and hands them on, as the Oracle stand-in does, to the H2 server
 * at HOST:PORT, database DB, in Oracle mode: the SQL this program sends to DB2 is the same
 * Oracle SQL (see stubs/mdm-hub.sql and the README). At a site the real DB2 driver takes its place.
 */
package com.ibm.db2.jcc;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleDriver;

public class DB2Driver extends OracleDriver {

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public DB2Driver() {
        super(Pattern.compile("jdbc:db2://([^:/]+):(\\d+)/(.+)"));
    }
}
