/*
 * Spring service that forwards single and batch named-parameter SQL writes to one
 * NamedParameterJdbcTemplate. setZytgJdbcTemplate must run before either write, since both call
 * the template directly.
 */
package com.ixvera.component.save.holder;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Service;

/**
 * SaveDataApi的中转
 *
 */
@Service("saveDataApiHolder")
public class SaveDataApiHolder {

	protected NamedParameterJdbcTemplate zytgJdbcTemplate;

	/**
	 * 插入或更新
	 * @param sql SQL语句
	 * @param sqlParameterSource 参数
	 */
	public void update(String sql, SqlParameterSource sqlParameterSource) {
		// Binds placeholders such as :id from sqlParameterSource and discards the affected-row
		// count.
		zytgJdbcTemplate.update(sql, sqlParameterSource);
	}

	/**
	 * 批量插入或更新
	 * @param sql SQL语句
	 * @param sqlParameterSources 参数数组
	 */
	public void batchUpdate(String sql, SqlParameterSource[] sqlParameterSources) {
		// Runs the statement once per array element in one JDBC batch and discards the per-row
		// counts.
		zytgJdbcTemplate.batchUpdate(sql, sqlParameterSources);
	}

	public NamedParameterJdbcTemplate getZytgJdbcTemplate() {
		return zytgJdbcTemplate;
	}

	public void setZytgJdbcTemplate(NamedParameterJdbcTemplate zytgJdbcTemplate) {
		this.zytgJdbcTemplate = zytgJdbcTemplate;
	}
}
