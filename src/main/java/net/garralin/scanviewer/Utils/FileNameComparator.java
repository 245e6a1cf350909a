/*
 * Orders path strings for a file list in one of four modes chosen at construction: by file name in
 * natural order, ascending or descending, or by modification time, oldest or newest first. For the
 * name modes, compare keeps only the part after each path's last slash and passes both names to
 * naturalCompare. naturalCompare walks the two names in step, handing digit runs to
 * compareDigitRuns and other characters to compareChars. The string, cursor and length fields hold
 * the state of a single comparison, so one instance must not be used by two threads at once.
 */
package net.garralin.scanviewer.Utils;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<String> {

    /**
     * Per-comparison state set by naturalCompare; compareDigitRuns moves posA and posB across a
     * whole digit run.
     */
    private String strA;
    private String strB;
    private int posA;
    private int posB;
    private int lengthA;
    private int lengthB;
    /**
     * 0 is name ascending, 1 name descending, 2 date ascending and 3 date descending; any other
     * value makes every pair compare equal.
     */
    private int sortMode = 0;

    public FileNameComparator(int sort_mode) {
        this.sortMode = sort_mode;
    }

    // Compares two digit runs by numeric value; equal values are ordered by leading-zero count
    private int compareDigitRuns() {
        int result = 0;
        int a = posA + 1;
        int b = posB + 1;

        while (a < lengthA) {
            if (!Character.isDigit(strA.charAt(a))) {
                break;
            }
            a++;
        }
        int aLen = a - posA;
        while (posA < a) {
            if (strA.charAt(posA) == '0') {
                posA++;
            } else {
                break;
            }
        }
        while (b < lengthB) {
            if (!Character.isDigit(strB.charAt(b))) {
                break;
            }
            b++;
        }
        int bLen = b - posB;
        while (posB < b) {
            if (strB.charAt(posB) == '0') {
                posB++;
            } else {
                break;
            }
        }
        // Fewer significant digits means a smaller number: "img2" against "img10" compares 1 digit
        // with 2 and gives -1. An all-zero run counts as 0 digits.
        result = (a - posA) - (b - posB);
        if (result == 0) {
            int i = posA;
            int j = posB;
            while ((i < a) && (j < b)) {
                char ca = strA.charAt(i++);
                char cb = strB.charAt(j++);
                result = ca - cb;
                if (result != 0) {
                    return result;
                }
            }
            // Leaves both cursors on the last digit, so the caller's increment lands on the first
            // character after each run.
            posA = i - 1;
            posB = j - 1;
            // For equal values the longer run, with more zeros, sorts first: "07" against "7"
            // gives 1 - 2 = -1.
            result = bLen - aLen;
        }
        return result;
    }

    private int compareChars(boolean ignoreCase) {
        int result = 0;
        char ca = strA.charAt(posA);
        char cb = strB.charAt(posB);
        if (ca == cb) {
            return result;
        }
        // Uppercases first and lowercases only if the two still differ, so characters that match
        // under either mapping count as equal; the result is the difference of the final chars.
        if (ignoreCase) {
            ca = Character.toUpperCase(ca);
            cb = Character.toUpperCase(cb);
            if (ca != cb) {
                ca = Character.toLowerCase(ca);
                cb = Character.toLowerCase(cb);
            }
        }
        result = ca - cb;
        return result;
    }

    // Natural order: digits before other symbols, letters after them, numbers compared by value
    private int naturalCompare(String s1, String s2) {
        strA = s1;
        strB = s2;
        int result = 0;
        lengthA = strA.length();
        lengthB = strB.length();
        posB = 0;
        posA = 0;

        while ((posA < lengthA) && (posB < lengthB) && (result == 0)) {
            char ca = strA.charAt(posA);
            char cb = strB.charAt(posB);
            if (Character.isDigit(ca)) {
                if (Character.isDigit(cb)) {
                    result = this.compareDigitRuns();
                } else {
                    result = -1;
                }
            } else if (Character.isLetter(ca)) {
                if (Character.isLetter(cb)) {
                    result = this.compareChars(true);
                } else {
                    result = 1;
                }
            } else if (Character.isDigit(cb)) {
                result = 1;
            } else if (Character.isLetter(cb)) {
                result = -1;
            } else {
                result = this.compareChars(false);
            }
            posA++;
            posB++;
        }
        // When one name is a prefix of the other, the shorter sorts first: "page" against "page2"
        // gives 4 - 5 = -1.
        return (result == 0 ? lengthA - lengthB : result);
    }

    @Override
    public int compare(String a, String b) {
        switch (this.sortMode) {
            case 0:
                return naturalCompare(fileNameOf(a), fileNameOf(b));
            case 1:
                // Descending by name swaps the arguments instead of negating the result.
                return naturalCompare(fileNameOf(b), fileNameOf(a));
            case 2:
                // File.lastModified returns 0 for a missing file, so such paths sort as the
                // oldest.
                long lastModifA = new File(a).lastModified();
                long lastModifB = new File(b).lastModified();
                if (lastModifA > lastModifB) {
                    return 1;
                } else if (lastModifA < lastModifB) {
                    return -1;
                }
                return 0;
            case 3:
                lastModifA = new File(a).lastModified();
                lastModifB = new File(b).lastModified();
                if (lastModifA < lastModifB) {
                    return 1;
                } else if (lastModifA > lastModifB) {
                    return -1;
                }
                return 0;
        }
        return 0;
    }

    public String fileNameOf(String str) {
        // A path ending in a slash yields an empty name, and a path with no slash is returned
        // whole.
        int indx = str.lastIndexOf("/");
        if (indx < 0) return str;
        return str.substring(indx + 1, str.length());
    }

}
