/*
 * Streams the rows of a JDBC query in pages for the product result set. read builds a
 * JdbcProductResultSet whose page size is batchSize and attaches an inner JdbcResultSet. That
 * inner object opens a connection from the template's DataSource only when rows are first needed.
 * It runs the querier's SQL with the same fetch size, turns each row into a map keyed by column
 * label, and later closes the result set, statement and connection in that order.
 */
package com.ixvera.component.query.jdbc.reader;

import com.ixvera.component.query.jdbc.ProductReader;
import com.ixvera.component.query.jdbc.ProductResultSet;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcProductReader implements ProductReader {

	private JdbcQuerier jdbcQuerier;
	/**
	 * Used both as the page size of each result set that read returns and as the JDBC fetch size;
	 * defaults to 1000 rows.
	 */
	private Integer batchSize = 1000;

	public JdbcProductReader() {
	}

	public JdbcProductReader(JdbcQuerier jdbcQuerier) {
		this();
		this.jdbcQuerier = jdbcQuerier;
	}

	@Override
	public ProductResultSet read(DataQuery dataQuery) {
		// A null query or one with a blank table name yields an empty result set with page size 0
		// and no underlying query, so no connection is opened.
		if (dataQuery == null || StringUtils.isBlank(dataQuery.getTableName())) {
			return new JdbcProductResultSet(0);
		}

		JdbcTemplate jdbcTemplate = jdbcQuerier.getJdbcTemplate();

		// Nothing runs here; the SQL executes only when the result set first asks for rows.
		JdbcProductResultSet jdbcProductResultSet = new JdbcProductResultSet(
				batchSize);
		jdbcProductResultSet.setJdbcResultSet(new JdbcResultSet(jdbcTemplate
				.getDataSource(), dataQuery));
		return jdbcProductResultSet;
	}

	public Integer getBatchSize() {
		return batchSize;
	}

	public JdbcQuerier getJdbcQuerier() {
		return jdbcQuerier;
	}

	public void setJdbcQuerier(JdbcQuerier jdbcQuerier) {
		this.jdbcQuerier = jdbcQuerier;
	}

	public void setBatchSize(Integer batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Holds one open cursor together with its statement and connection; these fields stay null
	 * until getResultSet is first called.
	 */
	class JdbcResultSet {
		ResultSet _rs;

		DataSource dataSource;
		Connection _conn;

		Statement _statement;
		DataQuery dataQuery;

		JdbcResultSet(DataSource dataSource, DataQuery dataQuery) {
			this.dataSource = dataSource;
			this.dataQuery = dataQuery;
		}

		/**
		 * Closes in reverse order of opening and nulls each field, so a second call after a
		 * successful close does nothing; an SQLException is rethrown unchecked.
		 */
		void close() {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				_rs = null;
			}

			if (_statement != null) {
				try {
					_statement.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				_statement = null;
			}

			if (_conn != null) { // 关闭连接
				try {
					if (!_conn.isClosed()) {
						_conn.close();
					}
					_conn = null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				_conn = null;
			}
		}

		public ResultSet doInConnection(Connection conn) throws SQLException,
				DataAccessException {

			String querySQL = jdbcQuerier.getQuerySQL(dataQuery);
			PreparedStatement prepareStatement = conn
					.prepareStatement(querySQL);
			_statement = prepareStatement;
			// Asks the driver to transfer rows in chunks matching the page size.
			prepareStatement.setFetchSize(batchSize);
			_rs = prepareStatement.executeQuery();
			_conn = conn;
			return _rs;
		}

		int getCount() {
			// The total comes from a separate count query through the querier, not from the open
			// cursor.
			return jdbcQuerier.count(dataQuery);
		}

		public ResultSet getResultSet() {
			// Opens the connection and runs the query only once; later calls reuse the same
			// cursor, so each page continues where the previous one stopped.
			if (_rs == null) {

				try {
					_conn = dataSource.getConnection();
					_rs = doInConnection(_conn);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			return _rs;
		}

		public Map<String, Object> getResultMap(ResultSet rs)
				throws SQLException {
			// Keys are column labels, so aliases take precedence over column names, and a
			// duplicate label overwrites the earlier column.
			Map<String, Object> hm = new HashMap<String, Object>();
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			for (int i = 1; i <= count; i++) {
				String key = rsmd.getColumnLabel(i);
				Object value = rs.getObject(i);

				String strValue = null;
				if (value != null) {
					Class<?> clazz = value.getClass();
					// A CLOB is read fully into a String from position 1 for its whole length
					// (cast to int), so callers get plain text instead of a Clob.
					if (Clob.class.isAssignableFrom(clazz)) {
						Clob c = (Clob) value;
						strValue = c.getSubString(
								1L,
								(int) c.length());
						hm.put(key, strValue);
					} else {
						hm.put(key, value);
					}
				} else {
					// SQL NULL values are kept as entries with a null value.
					hm.put(key, value);
				}

			}
			return hm;
		}

	}

}
