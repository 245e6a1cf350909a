// Stand-in for the obfuscated zip library fork's entry header, handing on to zip4j 1.3.3's FileHeader.
package net.a.a.b;

import java.nio.charset.Charset;

import net.lingala.zip4j.model.FileHeader;

public class b {
    public final FileHeader header;
    /** The entry name's raw bytes: the name encoded again in the charset it was read with. */
    public byte[] a_3;

    public b(FileHeader header, String charsetName) {
        this.header = header;
        a_3 = header.getFileName().getBytes(Charset.forName(charsetName));
    }

    /** The entry name. */
    public String ag() {
        return header.getFileName();
    }

    /** Whether the entry is a directory. */
    public boolean ao() {
        return header.isDirectory();
    }

    /** The uncompressed size. */
    public long aa() {
        return header.getUncompressedSize();
    }

    /** The DOS time. */
    public int aq() {
        return header.getLastModFileTime();
    }
}
