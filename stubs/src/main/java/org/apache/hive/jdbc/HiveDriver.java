/*
 * Opens a PostgreSQL connection at the URL's host and port and wraps it in a proxy that answers
 * only prepared show databases, show tables and desc statements from the PostgreSQL catalog, with
 * the URL's Hive database read as a schema. The Apache Hive driver instead talks to HiveServer2
 * and runs any HiveQL statement.
 */
package org.apache.hive.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Apache Hive JDBC driver (HiveServer2, jdbc:hive2://host:port/db), which cannot
 * run here. It answers the metadata statements SourceServiceImpl sends -- show databases like,
 * show tables like and desc -- from a database of a PostgreSQL server at the same host and port:
 * its schemas stand for Hive databases ("default" or none is public), their tables and views for
 * Hive tables, their columns and partition keys for the desc output, laid out as Hive prints it.
 * The PostgreSQL database is the system property bigmeta.hive.standin.database (default bigmeta);
 * user and password are passed through. Any other statement is refused.
 */
public class HiveDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:hive2://";

    private static final Pattern SHOW_DATABASES = Pattern.compile("(?is)\\s*show\\s+(?:databases|schemas)(?:\\s+like\\s+'((?:[^'\\\\]|\\\\.)*)')?\\s*");

    private static final Pattern SHOW_TABLES = Pattern.compile("(?is)\\s*show\\s+tables(?:\\s+like\\s+'((?:[^'\\\\]|\\\\.)*)')?\\s*");

    private static final Pattern DESC = Pattern.compile("(?is)\\s*(?:desc|describe)\\s+`((?:[^`]|``)*)`\\s*");

    private static final String DATABASES_SQL = "select nspname from pg_namespace where nspname !~ '^(pg_|information_schema$)' "
            + "and nspname ~* ? order by nspname";

    private static final String TABLES_SQL = "select c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace "
            + "where n.nspname = ? and c.relkind in ('r', 'p', 'v', 'm', 'f') and not c.relispartition and c.relname ~* ? "
            + "order by c.relname";

    /**
     * Columns first; for a partitioned table then a blank row, the partition header, the column
     * header, another blank row and the partition key columns, as Hive's desc prints them.
     */
    private static final String DESC_SQL = "with t as (select c.oid from pg_class c join pg_namespace n on n.oid = c.relnamespace "
            + "where n.nspname = ? and c.relname = ?), "
            + "p as (select pt.partrelid, pt.partattrs::int2[] as attrs from pg_partitioned_table pt join t on t.oid = pt.partrelid) "
            + "select col_name, data_type, comment from ("
            + " select 0 as sec, a.attnum as ord, a.attname::text as col_name, format_type(a.atttypid, a.atttypmod) as data_type,"
            + "  coalesce(col_description(a.attrelid, a.attnum), '') as comment"
            + "  from pg_attribute a join t on t.oid = a.attrelid where a.attnum > 0 and not a.attisdropped"
            + " union all select 1, 0, '', '', '' from p"
            + " union all select 2, 0, '# Partition Information', '', '' from p"
            + " union all select 3, 0, '# col_name', 'data_type', 'comment' from p"
            + " union all select 4, 0, '', '', '' from p"
            + " union all select 5, array_position(p.attrs, a.attnum), a.attname::text, format_type(a.atttypid, a.atttypmod),"
            + "  coalesce(col_description(a.attrelid, a.attnum), '')"
            + "  from p join pg_attribute a on a.attrelid = p.partrelid and a.attnum = any(p.attrs)"
            + ") rows order by sec, ord";

    static {
        try {
            DriverManager.registerDriver(new HiveDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(URL_PREFIX.length());
        int end = indexOfAny(rest, ";?");
        if (end >= 0) {
            // The Hive driver applies session settings after ';' and configuration after '?' to
            // its session, but this code drops them and keeps only host, port and database.
            rest = rest.substring(0, end);
        }
        int slash = rest.indexOf('/');
        String hostPort = slash >= 0 ? rest.substring(0, slash) : rest;
        String database = slash >= 0 ? rest.substring(slash + 1) : "";
        String schema = database.isEmpty() || "default".equalsIgnoreCase(database) ? "public" : database.toLowerCase();
        String pgUrl = "jdbc:postgresql://" + hostPort + "/" + System.getProperty("bigmeta.hive.standin.database", "bigmeta");
        Connection connection = DriverManager.getConnection(pgUrl, info);
        return (Connection) Proxy.newProxyInstance(HiveDriver.class.getClassLoader(), new Class<?>[]{Connection.class},
                new HiveConnectionHandler(connection, schema));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 3;
    }

    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static int indexOfAny(String value, String chars) {
        for (int i = 0; i < value.length(); i++) {
            if (chars.indexOf(value.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hive's show ... like pattern: '*' matches any text and '|' separates alternatives; matching
     * ignores case. Backslash escapes in the literal are undone first. Gives an anchored regex.
     */
    static String likeToRegex(String literal) {
        if (literal == null) {
            return ".*";
        }
        StringBuilder unescaped = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char ch = literal.charAt(i);
            if (ch == '\\' && i + 1 < literal.length()) {
                ch = literal.charAt(++i);
            }
            unescaped.append(ch);
        }
        StringBuilder regex = new StringBuilder("^(");
        for (char ch : unescaped.toString().toCharArray()) {
            if (ch == '*') {
                regex.append(".*");
            } else if (ch == '|') {
                regex.append('|');
            } else if (Character.isLetterOrDigit(ch) || ch == '_') {
                regex.append(ch);
            } else {
                regex.append('\\').append(ch);
            }
        }
        return regex.append(")$").toString();
    }

    /**
     * Turns the Hive statements into prepared PostgreSQL catalog queries; everything else goes to
     * the PostgreSQL connection unchanged.
     */
    private static final class HiveConnectionHandler implements InvocationHandler {

        private final Connection connection;

        private final String schema;

        private HiveConnectionHandler(Connection connection, String schema) {
            this.connection = connection;
            this.schema = schema;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("prepareStatement".equals(method.getName()) && args != null && args.length >= 1 && args[0] instanceof String) {
                return prepare((String) args[0]);
            }
            if ("createStatement".equals(method.getName()) || "prepareCall".equals(method.getName())) {
                // Unlike the Hive driver, whose connections hand out working plain statements,
                // this connection refuses createStatement, so callers must use prepareStatement.
                throw new SQLFeatureNotSupportedException("Hive stand-in: " + method.getName());
            }
            try {
                return method.invoke(connection, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private PreparedStatement prepare(String sql) throws SQLException {
            Matcher matcher = SHOW_DATABASES.matcher(sql);
            if (matcher.matches()) {
                PreparedStatement ps = connection.prepareStatement(DATABASES_SQL);
                ps.setString(1, likeToRegex(matcher.group(1)));
                return ps;
            }
            matcher = SHOW_TABLES.matcher(sql);
            if (matcher.matches()) {
                PreparedStatement ps = connection.prepareStatement(TABLES_SQL);
                ps.setString(1, schema);
                ps.setString(2, likeToRegex(matcher.group(1)));
                return ps;
            }
            matcher = DESC.matcher(sql);
            if (matcher.matches()) {
                PreparedStatement ps = connection.prepareStatement(DESC_SQL);
                ps.setString(1, schema);
                ps.setString(2, matcher.group(1).replace("``", "`").toLowerCase());
                return ps;
            }
            // A statement the Hive driver would send to the server, such as a select or a DDL
            // statement, fails here before anything runs.
            throw new SQLException("Hive stand-in does not answer: " + sql);
        }
    }
}
