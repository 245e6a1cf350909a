package net.garralin.scanviewer.store;

import java.io.File;
import java.io.FileFilter;

final class FileFilterLambda implements FileFilter {
    private final boolean invoke(File file) {
        return file.isDirectory() && !file.getName().equals("Android");
    }

    public FileFilterLambda() {}

    /**
     * Accepts folders other than Android, as the filter in DataSyncTask does.
     */
    @Override
    public final boolean accept(File file) {
        return this.invoke(file);
    }
}
