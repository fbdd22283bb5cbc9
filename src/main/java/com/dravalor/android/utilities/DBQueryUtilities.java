/*
 * Builds SQL condition fragments by appending to an existing condition string, where a null query
 * counts as empty. Each public method adds "AND " when the string is non-empty, then one
 * parenthesized group of LIKE tests on a single column. String values pass through escape first.
 * Each piece ends with a space, so calls can be chained.
 */
package com.dravalor.android.utilities;

public class DBQueryUtilities {

	// doubles single quotes so a value cannot end the SQL string literal
	private static String escape(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Inner terms and the varargs groups are all joined by OR, each term a substring match. E.g.
	 * query "", param "name", groups {"a","b"} gives "( name LIKE '%a%' OR name LIKE '%b%' ) ".
	 */
	public static String addANDLikeORStatement(String query, String param, String[]... array) {
		if(query == null) {
			query = new String();
		}
		
		if(array != null && array.length > 0) {
			// Kept so the input can be returned as it was if no group adds a term.
			String original = query;
			if(query.length() > 0) {
				query += "AND ";
			}
			
			query += "( ";
			for(int i = 0; i < array.length; i++) {
				if(array[i] != null && array[i].length != 0) {
					
					// A query still ending in "( " has no term yet, so OR goes only between
					// groups.
					if(!query.endsWith("( ")) {
						query += "OR ";
					}
					
					for(int k = 0; k < array[i].length; k++) {
						query += param + " LIKE '%" + escape(array[i][k]) + "%' ";
						
						if(k + 1 != array[i].length) {
							query += "OR ";
						}
					}		
				}
			}
			// With no term added, the AND and open parenthesis are dropped by returning the
			// original.
			query = query.endsWith("( ") ? original : query + ") ";
		}
		
		
		return query;
	}
	
	public static String addANDExactlyLikeORStatement(String query, String param, long[]... array) {
		if(query == null) {
			query = new String();
		}
		
		if(array != null && array.length > 0) {
			if(query.length() > 0) {
				query += "AND ";
			}
			
			query += "( ";
			for(int i = 0; i < array.length; i++) {
				if(array[i] != null && array[i].length != 0) {
					
					if(!query.endsWith("( ")) {
						query += "OR ";
					}
					
					for(int k = 0; k < array[i].length; k++) {
						// Numbers are written unquoted, so no escaping is needed.
						query += param + " LIKE " + array[i][k] + " ";
						
						if(k + 1 != array[i].length) {
							query += "OR ";
						}
					}		
				}
			}
			query += ") ";
		}
		
		return query;
		
	}
	
	public static String addANDExactlyLikeORStatement(String query, String param, String[]... array) {
		if(query == null) {
			query = new String();
		}
		
		if(array != null && array.length > 0) {
			if(query.length() > 0) {
				query += "AND ";
			}
			
			query += "( ";
			for(int i = 0; i < array.length; i++) {
				if(array[i] != null && array[i].length != 0) {
					
					if(!query.endsWith("( ")) {
						query += "OR ";
					}
					
					for(int k = 0; k < array[i].length; k++) {
						// Without % wildcards this matches the whole value rather than a
						// substring.
						query += param + " LIKE '" + escape(array[i][k]) + "' ";
						
						if(k + 1 != array[i].length) {
							query += "OR ";
						}
					}		
				}
			}
			query += ") ";
		}
		
		return query;
	}
	
	public static String addANDNotLikeANDStatement(String query, String param, String[] array) {
		if(query == null) {
			query = new String();
		}
		
		// add params for not like
		if(array != null && array.length > 0) {
			if(query.length() > 0) {
				query += "AND ";
			}
			
			query += "( ";
			for(int i = 0; i < array.length; i++) {
				// Terms are joined by AND, so a row matches only if it contains none of the
				// values.
				query += param + " NOT LIKE '%" + escape(array[i]) + "%' ";
				if(i+1 != array.length) {
					query += "AND ";
				}
			}
			query += ") ";
			
		}
		
		return query;
	}
}
