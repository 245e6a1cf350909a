/*
 * Scale values; these defaults are what BookDb.getScale returns for a path with none saved.
 */
package net.garralin.scanviewer.store;

public class ScaleSettings {
	public int type;
	public float fix;
	public float posX, posY;

	public ScaleSettings() {
		type = 2;
		fix = 1.0f;
		posX = 0.5f;
		posY = 0.5f;
	}
}
