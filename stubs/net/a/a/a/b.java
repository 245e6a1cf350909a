// Stand-in for the obfuscated zip library fork's zip file, handing on to zip4j 1.3.3's ZipFile.
package net.a.a.a;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class b {
    private final ZipFile zip;
    // The same headers read byte for byte in ISO-8859-1, so their names give back the stored bytes.
    private final ZipFile stored;

    /** Opens path, reading entry names in charsetName. */
    public b(String path, String charsetName) throws net.a.a.h.a {
        try {
            zip = new ZipFile(path);
            zip.setFileNameCharset(charsetName);
            stored = new ZipFile(path);
            stored.setFileNameCharset("ISO-8859-1");
        } catch (ZipException e) {
            throw new net.a.a.h.a(e);
        }
    }

    /** Wraps header with its name's bytes as the zip stores them, matched by position. */
    private net.a.a.b.b wrap(FileHeader header) throws ZipException {
        FileHeader raw = (FileHeader) stored.getFileHeaders().get(zip.getFileHeaders().indexOf(header));
        return new net.a.a.b.b(header, raw.getFileName().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The entry headers. */
    public List c() throws net.a.a.h.a {
        List list = new ArrayList();
        try {
            for (Object header : zip.getFileHeaders()) {
                list.add(wrap((FileHeader) header));
            }
        } catch (ZipException e) {
            throw new net.a.a.h.a(e);
        }
        return list;
    }

    /** The header named name, or null when absent. */
    public net.a.a.b.b a(String name) throws net.a.a.h.a {
        try {
            FileHeader header = zip.getFileHeader(name);
            return header == null ? null : wrap(header);
        } catch (ZipException e) {
            throw new net.a.a.h.a(e);
        }
    }

    /** Extracts header into destDir. */
    public void b(net.a.a.b.b header, String destDir) throws net.a.a.h.a {
        try {
            zip.extractFile(header.header, destDir);
        } catch (ZipException e) {
            throw new net.a.a.h.a(e);
        }
    }

    /** Sets whether extraction runs in its own thread. */
    public void d(boolean runInThread) {
        zip.setRunInThread(runInThread);
    }

    /** The progress monitor. */
    public net.a.a.g.a e() {
        return new net.a.a.g.a(zip.getProgressMonitor());
    }
}
