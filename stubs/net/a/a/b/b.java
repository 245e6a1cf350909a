// Stand-in for the obfuscated zip library fork's entry header, handing on to zip4j 1.3.3's FileHeader.
package net.a.a.b;

import net.lingala.zip4j.model.FileHeader;

public class b {
    public final FileHeader header;
    /** The entry name's bytes as the zip stores them. */
    public byte[] a_3;

    public b(FileHeader header, byte[] storedName) {
        this.header = header;
        a_3 = storedName;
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
