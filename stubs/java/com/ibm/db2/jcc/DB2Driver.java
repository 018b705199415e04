/*
 * STAND-IN, not IBM's DB2 JDBC driver. It takes the URLs that DBConnection builds,
 * jdbc:db2://HOST:PORT/DB, and hands them on to the H2 server at HOST:PORT, database DB,
 * in Oracle mode: the SQL this program sends to DB2 is the same Oracle SQL (see
 * stubs/mdm-hub.sql and the README). At a site the real DB2 driver takes its place.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Driver extends org.h2.Driver {

    private static final Pattern URL = Pattern.compile("jdbc:db2://([^:/]+):(\\d+)/(.+)");

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url);
        return m.matches() ? super.connect("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3)
                + ";MODE=Oracle", info) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.matcher(url).matches();
    }
}
