/* Stand-in for the platform's DataQuery: table, select fields, criteria joined by AND, orders and a page. */
package com.ixvera.query.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ixvera.query.query.ui.DataCriterion;
import com.ixvera.query.query.ui.Limit;
import com.ixvera.query.query.ui.Order;

public class DataQuery {

	private String tableName;
	private List<String> selectFields = new ArrayList<String>();
	private List<DataCriterion> criterions = new ArrayList<DataCriterion>();
	private List<Order> orders = new ArrayList<Order>();
	private Limit limit;

	public static DataQuery create(String tableName) {
		DataQuery dataQuery = new DataQuery();
		dataQuery.tableName = tableName;
		return dataQuery;
	}

	public DataQuery addSelectField(String field) {
		selectFields.add(field);
		return this;
	}

	/** null is ignored */
	public DataQuery add(DataCriterion criterion) {
		if (criterion != null) {
			criterions.add(criterion);
		}
		return this;
	}

	public DataQuery addOrder(Order... orders) {
		this.orders.addAll(Arrays.asList(orders));
		return this;
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public List<DataCriterion> getCriterions() {
		return criterions;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	public void setLimit(int curPage, int pageSize) {
		limit = Limit.create();
		limit.setCurPage(curPage);
		limit.setPageSize(pageSize);
	}
}
