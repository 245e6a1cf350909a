package net.garralin.scanviewer.Utils;

import java.io.File;
import java.util.Comparator;

/**
 * Mode 0 sorts by name in natural order, 1 reverses it, 2 puts the oldest modified first and 3 the
 * newest first. Any other mode treats all files as equal. The scan state lives in fields, so an
 * instance must not be shared between threads.
 */
public class NaturalFileComparator implements Comparator<File> {

    private int mode = 0;
    private String first;
    private String second;
    private int lengthOne, lengthTwo;
    private int indexOne, indexTwo;

    NaturalFileComparator(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Both indices must point at a digit. After leading zeros are skipped, the longer run is the
     * larger number; equal lengths are compared digit by digit. "007" against "10" gives 1 against
     * 2, which is negative.
     */
    private int compareNumericRun() {
        // Find the end of the left number
        int endOne;
        for (endOne = indexOne + 1; endOne < lengthOne && Character.isDigit(first.charAt(endOne)); endOne++) {
        }

        int lengthLeft = endOne - indexOne;
        // Eat zeroes
        while (indexOne < endOne && first.charAt(indexOne) == '0')
            indexOne++;

        // Find the end of the right number
        int endTwo;
        for (endTwo = indexTwo + 1; endTwo < lengthTwo && Character.isDigit(second.charAt(endTwo)); endTwo++) {
        }

        int lengthRight = endTwo - indexTwo;
        // Eat zeroes
        while (indexTwo < endTwo && second.charAt(indexTwo) == '0')
            indexTwo++;

        // If one number is longer than another (no leading zeroes), it must be larger
        int lengthDiff = (endOne - indexOne) - (endTwo - indexTwo);
        if (lengthDiff != 0) {
            return lengthDiff;
        }

        while (indexOne < endOne && indexTwo < endTwo) {
            int diff = first.charAt(indexOne++) - second.charAt(indexTwo++);
            if (diff != 0)
                return diff;
        }

        // Steps back one so the loop increment in compareNatural lands on the first character
        // after the run.
        indexOne--; indexTwo--;

        // Equal values: the one with more leading zeroes comes first
        return lengthRight - lengthLeft;
    }

    /**
     * Upper case and then lower case are compared, so letters that differ only in case compare
     * equal.
     */
    private int compareChar(boolean caseInsensitive) {
        // If necessary, make case insensitive
        char a = first.charAt(indexOne);
        char b = second.charAt(indexTwo);
        if (a == b)
            return 0;

        if (caseInsensitive) {
            a = Character.toUpperCase(a);
            b = Character.toUpperCase(b);
            if (a != b) {
                a = Character.toLowerCase(a);
                b = Character.toLowerCase(b);
            }
        }

        // Return difference of characters
        return a - b;
    }

    private int compareNatural(String first, String second) {
        this.first = first;
        this.second = second;
        lengthOne = first.length();
        lengthTwo = second.length();
        indexOne = indexTwo = 0;
        int result = 0;

        // Main comparison loop
        for ( ;(result == 0) && indexOne < lengthOne && indexTwo < lengthTwo; indexOne++, indexTwo++) {
            // Get next two characters
            char a = first.charAt(indexOne);
            char b = second.charAt(indexTwo);

            if (Character.isDigit(a))
                if (Character.isDigit(b)) {
                    // If both are digits, compare the numbers
                    result = compareNumericRun();
                } else {
                    // Digits come first, so if only the left is a digit, it is smaller
                    result = -1;
                }
            else if (Character.isLetter(a))
                if (Character.isLetter(b)) {
                    // If both are letters, use case-insensitive comparison
                    result = compareChar(true);
                } else {
                    // Letters come last, so if only the left is a letter, it is bigger
                    result = 1;
                }
            else
                if (Character.isDigit(b)) {
                    // Digits come first, so smaller than other symbols
                    result = 1;
                } else
                if (Character.isLetter(b)) {
                    // Letters come after other symbols, so smaller again
                    result = -1;
                } else {
                    // If both are symbols, compare them
                    result = compareChar(false);
                }
        }

        // If this point is reached with equality so far, then the longer one must be bigger
        return (result == 0) ? lengthOne - lengthTwo : result;
    }

    @Override
    public int compare(File f1, File f2) {
        switch (mode) {
            case 0:
                return compareNatural(f1.getName(), f2.getName());
            case 1:
                // Reversed
                return compareNatural(f2.getName(), f1.getName());
            case 2:
                // Old first
                long old_s1 = f1.lastModified();
                long old_s2 = f2.lastModified();
                // Comparing the timestamps instead of subtracting them avoids overflow when a long
                // is narrowed to the int result.
                if (old_s1 > old_s2)
                    return +1;
                if (old_s1 < old_s2)
                    return -1;
                return 0;
            case 3:
                // New first
                long new_s1 = f1.lastModified();
                long new_s2 = f2.lastModified();
                if (new_s1 < new_s2)
                    return +1;
                if (new_s1 > new_s2)
                    return -1;
                return 0;
        }
        return 0;
    }
}
