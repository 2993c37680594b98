/*
 * Runs a data query and returns a ProductResultSet over its results.
 */
package com.ixvera.component.query.jdbc;

import com.ixvera.query.query.DataQuery;

public interface ProductReader {

	ProductResultSet read(DataQuery dataQuery);

}
