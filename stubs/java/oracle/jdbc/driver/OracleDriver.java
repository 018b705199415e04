/*
 * STAND-IN, not Oracle's JDBC driver. It takes the URLs that DBConnection builds,
 * jdbc:oracle:thin:@HOST:PORT:SID, and hands them on to the H2 server at HOST:PORT,
 * database SID, in Oracle mode (see stubs/mdm-hub.sql and the README). At a site the
 * real Oracle driver takes its place.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver extends org.h2.Driver {

    private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(.+)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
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
