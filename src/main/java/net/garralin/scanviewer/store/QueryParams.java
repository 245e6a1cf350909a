/*
 * Result of Book.parseQuery: path, key and value, each null until set.
 */
package net.garralin.scanviewer.store;

public class QueryParams {
	public String path;
	public String key;
	public String value;

	public QueryParams() {
		path = null;
		key = null;
		value = null;
	}
}
