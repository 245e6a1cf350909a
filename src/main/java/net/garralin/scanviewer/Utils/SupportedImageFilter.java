/*
 * Filename filter that accepts a file only when the held FileUtils' isSupportedImage returns true
 * for the directory and name.
 */
package net.garralin.scanviewer.Utils;

import java.io.File;
import java.io.FilenameFilter;

final class SupportedImageFilter implements FilenameFilter {
    private final FileUtils target;

    public SupportedImageFilter(FileUtils target) { this.target = target; }

    @Override
    public boolean accept(File dir, String name) { return target.isSupportedImage(dir, name); }
}
