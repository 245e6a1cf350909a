// Stand-in for the zip library fork's zip file, handing on to zip4j 1.3.3's ZipFile. The fork's headers also hold
// each name's stored bytes, which zip4j's do not.
package net.a.a.a;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.a.a.b.FileHeader;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipFile {
    private final net.lingala.zip4j.core.ZipFile zip;
    // The same headers read byte for byte in ISO-8859-1, so their names give back the stored bytes.
    private final net.lingala.zip4j.core.ZipFile stored;

    /** Opens path, reading entry names in charsetName. */
    public ZipFile(String path, String charsetName) throws ZipException {
        zip = new net.lingala.zip4j.core.ZipFile(path);
        zip.setFileNameCharset(charsetName);
        stored = new net.lingala.zip4j.core.ZipFile(path);
        stored.setFileNameCharset("ISO-8859-1");
    }

    /** Wraps header with its name's bytes as the zip stores them, matched by position. */
    private FileHeader wrap(net.lingala.zip4j.model.FileHeader header) throws ZipException {
        net.lingala.zip4j.model.FileHeader raw = (net.lingala.zip4j.model.FileHeader)
                stored.getFileHeaders().get(zip.getFileHeaders().indexOf(header));
        return new FileHeader(header, raw.getFileName().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The entry headers. */
    public List getFileHeaders() throws ZipException {
        List list = new ArrayList();
        for (Object header : zip.getFileHeaders()) {
            list.add(wrap((net.lingala.zip4j.model.FileHeader) header));
        }
        return list;
    }

    /** The header named name, or null when absent. */
    public FileHeader getFileHeader(String name) throws ZipException {
        net.lingala.zip4j.model.FileHeader header = zip.getFileHeader(name);
        return header == null ? null : wrap(header);
    }

    /** Extracts header into destDir. */
    public void extractFile(FileHeader header, String destDir) throws ZipException {
        zip.extractFile(header.header, destDir);
    }

    /** Sets whether extraction runs in its own thread. */
    public void setRunInThread(boolean runInThread) {
        zip.setRunInThread(runInThread);
    }

    public ProgressMonitor getProgressMonitor() {
        return zip.getProgressMonitor();
    }
}
