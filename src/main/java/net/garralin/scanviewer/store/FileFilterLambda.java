package net.garralin.scanviewer.store;

import java.io.File;
import java.io.FileFilter;

// $FF: synthetic class
final class FileFilterLambda implements FileFilter {
    private final boolean invoke(File file) {
        return DataSyncTask.access$1600(file);
    }

    public FileFilterLambda() {}

    /**
     * Accepts a file exactly when DataSyncTask.access$1600 returns true for it.
     */
    @Override
    public final boolean accept(File file) {
        return this.invoke(file);
    }
}
