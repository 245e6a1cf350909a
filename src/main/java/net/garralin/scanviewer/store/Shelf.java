/*
 * Titled list of books that starts empty, with pageSize 10 and position -1.
 */
package net.garralin.scanviewer.store;

import java.util.ArrayList;

public class Shelf {
	public String title;
	public ArrayList<Book> books;
	public int pageSize;

	public int position;

	public Shelf() {
		title = null;
		books = new ArrayList<Book>();
		pageSize = 10;
		position = -1;
	}
}
