/*
 * Test base that builds a JdbcQuerier over a named H2 in-memory database, runs the given
 * statements first, and counts the connections handed out.
 */
package com.ixvera.component.query;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.ixvera.query.source.jdbc.JdbcQuerier;

/** H2 in memory behind a JdbcQuerier; counts the connections opened. */
public abstract class H2Fixture {

	/**
	 * Shared by every subclass and never reset, so a test reads it before and after a step and
	 * compares the two values.
	 */
	protected static int connections;

	protected static JdbcQuerier querier(String db, String... ddl) {
		// DB_CLOSE_DELAY=-1 keeps the database and its rows after the setup connection closes;
		// without it, later connections would see an empty database.
		DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1") {
			@Override
			public Connection getConnection() throws SQLException {
				connections++;
				return super.getConnection();
			}
		};
		JdbcQuerier querier = new JdbcQuerier();
		querier.setDataSource(ds);
		querier.getJdbcTemplate().batchUpdate(ddl);
		return querier;
	}

	/** table T: ID 1..25 */
	protected static JdbcQuerier tableOf25(String db) {
		return querier(db, "create table T(ID int primary key, NAME varchar(20))",
				"insert into T select X, 'n' || X from SYSTEM_RANGE(1, 25)");
	}
}
