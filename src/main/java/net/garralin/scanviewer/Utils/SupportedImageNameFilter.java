/*
 * Filename filter that defers each decision to the held FileUtils' isSupportedImageName, passing
 * it the directory and file name.
 */
package net.garralin.scanviewer.Utils;

import java.io.File;
import java.io.FilenameFilter;

final class SupportedImageNameFilter implements FilenameFilter {
    private final FileUtils target;

    public SupportedImageNameFilter(FileUtils target) { this.target = target; }

    @Override
    public boolean accept(File dir, String name) { return target.isSupportedImageName(dir, name); }
}
