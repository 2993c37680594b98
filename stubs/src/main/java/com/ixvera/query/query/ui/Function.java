/* Stand-in for the platform's Function: SQL functions on a column, as text usable wherever a field name is. */
package com.ixvera.query.query.ui;

public class Function {

	/** the text of a _TEMP column read as a timestamp */
	public static String to_date(String fieldName) {
		return "CAST(" + fieldName + " AS TIMESTAMP)";
	}
}
