/* Stand-in for the platform's Query: an entity class and the conditions (all must hold) on it. */
package com.ixvera.framework.commons.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

	private final Class<?> entityClass;
	private final List<Criteria> criterias = new ArrayList<Criteria>();

	private Query(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public static Query create(Class<?> entityClass) {
		return new Query(entityClass);
	}

	public Query add(Criteria criteria) {
		criterias.add(criteria);
		return this;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public List<Criteria> getCriterias() {
		return criterias;
	}
}
