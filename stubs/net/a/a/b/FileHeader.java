// Stand-in for the zip library fork's entry header: zip4j 1.3.3's FileHeader with the name's stored bytes.
package net.a.a.b;

public class FileHeader {
    public final net.lingala.zip4j.model.FileHeader header;
    /** The entry name's bytes as the zip stores them. */
    public byte[] fileNameBytes;

    public FileHeader(net.lingala.zip4j.model.FileHeader header, byte[] storedName) {
        this.header = header;
        fileNameBytes = storedName;
    }

    public String getFileName() {
        return header.getFileName();
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }

    public long getUncompressedSize() {
        return header.getUncompressedSize();
    }

    /** The DOS time. */
    public int getLastModFileTime() {
        return header.getLastModFileTime();
    }
}
