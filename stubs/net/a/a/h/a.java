// Stand-in for the obfuscated zip library fork's zip exception, wrapping zip4j 1.3.3's ZipException.
package net.a.a.h;

import net.lingala.zip4j.exception.ZipException;

public class a extends Exception {
    public a(ZipException cause) {
        super(cause.getMessage(), cause);
    }
}
