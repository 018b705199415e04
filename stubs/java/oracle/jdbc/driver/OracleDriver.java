/*
 * STAND-IN, not Oracle's JDBC driver. It takes the URLs that DBConnection builds,
 * jdbc:oracle:thin:@HOST:PORT:SID, and hands them on to the H2 server at HOST:PORT,
 * database SID, in Oracle mode (see stubs/mdm-hub.sql and the README). At a site the
 * real Oracle driver takes its place. The DB2 stand-in hands on through it too.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver extends org.h2.Driver {

    /** the accepted URL: groups host, port and database */
    private final Pattern url;

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public OracleDriver() {
        this(Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(.+)"));
    }

    protected OracleDriver(Pattern url) {
        this.url = url;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = this.url.matcher(url);
        return m.matches() ? super.connect("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3)
                + ";MODE=Oracle", info) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return this.url.matcher(url).matches();
    }
}
