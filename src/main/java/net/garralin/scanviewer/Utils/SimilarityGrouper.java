/*
 * Groups Books into Shelf objects, titled from shared file-name prefixes. groupBySimilarity sorts
 * books by path and walks them in order. It adds each book to the current group when it sits in
 * the same folder as the previous book and their file names, stripped of digits and punctuation,
 * have a character-bigram Jaccard score of at least 0.5. groupByKey first merges books whose paths
 * match after Book.stripQuery, then runs the same walk over those shelves, keeping zip archive
 * shelves apart. computeSimilarity passes its score back in the similarity field, which the caller
 * reads right after the call.
 */
package net.garralin.scanviewer.Utils;

import android.support.v4.util.ArraySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.Shelf;

public class SimilarityGrouper {
    /**
     * Minimum Jaccard score for two neighbouring names to share a group; 0.5 means at least half
     * of the combined distinct bigrams must be common.
     */
    private final float SIMILARITY_THRESHOLD = 0.5f;
    private FileUtils normalizer = new FileUtils();
    private float similarity = 0.0f;
    private float firstCoverage = 0.0f;
    private float secondCoverage = 0.0f;

    /**
     * Returns the distinct substrings of length n; "ab" with n 2 gives {"ab"}, and a string
     * shorter than n gives an empty set.
     */
    private Set<String> ngrams(String input, int n) {
        Set<String> result = new ArraySet<>();
        for (int i = 0; i <= input.length() - n; i++) {
            result.add(input.substring(i, i + n));
        }
        return result;
    }

    private String removeDigitsAndPunctuation(String text) {
        // Removes every digit and ASCII punctuation mark, so "Comic 01.jpg" and "Comic 02.jpg"
        // both become "Comic jpg" and score 1.0.
        return text.replaceAll("\\p{Digit}|\\p{Punct}", "");
    }

    // Jaccard similarity of character bigrams
    private boolean computeSimilarity(String file1, String file2) {
        file1 = removeDigitsAndPunctuation(file1);
        file2 = removeDigitsAndPunctuation(file2);
        Set<String> n1 = ngrams(file1, 2);
        Set<String> n2 = ngrams(file2, 2);
        // Returns false when either cleaned name has fewer than two characters, so in the callers
        // such a name always starts a new group.
        if (n1.isEmpty() || n2.isEmpty()) return false;
        Set<String> intersect = new ArraySet<>(n1);
        intersect.retainAll(n2);
        Set<String> union = new ArraySet<>(n1);
        union.addAll(n2);
        float ic = (float) intersect.size();
        // Example: "abcd" and "abce" share ab and bc out of ab, bc, cd and ce, giving 2/4 = 0.5,
        // which meets the threshold; "abc" and "abd" give 1/3 and do not.
        similarity = ic / (union.size());
        // Fraction of each name's own bigrams that the other shares, 2/3 for both in the abcd/abce
        // case.
        firstCoverage = ic / n1.size();
        secondCoverage = ic / n2.size();
        return true;
    }

    // Compute group name
    private String buildGroupName(Shelf group) {
        String groupName;
        // With two or more books, the title is the leading characters the first two base names
        // share, cut at the first difference or at the end of the shorter one. Base names "Comic
        // 01" and "Comic 02" share "Comic 0", which becomes "Comic" once digits are removed and
        // the result is trimmed.
        if (group.books.size() > 1) {
            String p1 = normalizer.getBaseName(group.books.get(0).path);
            String p2 = normalizer.getBaseName(group.books.get(1).path);
            String name = "";
            for (int i = 0; i < p1.length(); i++) {
                if (i < p2.length()) {
                    char c2 = p2.charAt(i);
                    if (p1.charAt(i) != c2) break;
                    name += c2;
                } else {
                    break;
                }
            }
            name = removeDigitsAndPunctuation(name);
            groupName = name;
        } else {
            // A single book is titled by its file name from getFileName.
            groupName = normalizer.getFileName(group.books.get(0).path);
        }
        return groupName.trim();
    }

    // Group by title comparision
    private String buildGroupTitle(Shelf group) {
        String groupName;
        if (group.books.size() > 1) {
            // If every book's base name, with the query stripped, equals the first one, that
            // shared name becomes the title; otherwise the common prefix of the first two is used,
            // as in buildGroupName.
            boolean isEqual = true;
            String p1 = normalizer.getBaseName(Book.stripQuery(group.books.get(0).path));
            for (Book b : group.books) {
                String p2 = normalizer.getBaseName(Book.stripQuery(b.path));
                // A null base name counts as a mismatch; the loop still goes through the remaining
                // books.
                if (p2 == null || !p2.equals(p1)) {
                    isEqual = false;
                }
            }
            if (isEqual) {
                // all entries share the same base name
                groupName = p1;
            } else {
                p1 = normalizer.getBaseName(Book.stripQuery(group.books.get(0).path));
                String p2 = normalizer.getBaseName(Book.stripQuery(group.books.get(1).path));
                String name = "";
                for (int i = 0; i < p1.length(); i++) {
                    if (i < p2.length()) {
                        char c2 = p2.charAt(i);
                        if (p1.charAt(i) != c2) break;
                        name += c2;
                    } else {
                        break;
                    }
                }
                name = removeDigitsAndPunctuation(name);
                groupName = name;
            }
        } else {
            // A single book is titled by its file name with the query stripped.
            groupName = normalizer.getFileName(Book.stripQuery(group.books.get(0).path));
        }
        return groupName.trim();
    }

    /**
     * Sorts the caller's list in place by full path in case-sensitive String order, then compares
     * each book only with the one before it.
     */
    public ArrayList<Shelf> groupBySimilarity(ArrayList<Book> books) {
        ArrayList<Shelf> groups = new ArrayList<>();
        if (books == null || books.size() <= 0)
            return groups;
        // Sorting file names
        Collections.sort(books, new Comparator<Book>() {
            @Override
            public int compare(Book left, Book right) {
                return left.path.compareTo(right.path);
            }
        });

        int count = books.size();
        Book book1 = books.get(0);
        String item1 = normalizer.getFileName(book1.path);
        String item1Parent = normalizer.getParentPath(book1.path);
        Shelf group = new Shelf();
        group.books.add(book1);
        // Each book is compared with the previous book's name, not the group's first one, so a
        // chain A~B~C can put A and C together even when they are not similar to each other.
        for (int i = 1; i < count; i++) {
            Book item2 = books.get(i);
            String item2Parent = normalizer.getParentPath(item2.path);
            // Books must have equal parent paths to share a group; a folder change always closes
            // the current group, even when the names match.
            if (item1Parent.equals(item2Parent)) {
                // Calculate similarity
                if (computeSimilarity(item1, normalizer.getFileName(item2.path)) && similarity >= SIMILARITY_THRESHOLD) {
                    group.books.add(item2);
                    // pageSize 11 is set only once a group gains a second book; a single-book
                    // group keeps the Shelf default.
                    group.pageSize = 11;
                } else {
                    // Add old group to full group list, update title
                    group.title = buildGroupName(group);
                    groups.add(group);
                    // Create new group
                    group = new Shelf();
                    group.books.add(item2);
                }
                // item1 advances in both branches, so the next book is compared with this one.
                item1 = normalizer.getFileName(item2.path);
            } else {
                // Files from different folders: create new group
                group.title = buildGroupName(group);
                groups.add(group);
                group = new Shelf();
                group.books.add(item2);
                item1 = normalizer.getFileName(item2.path);
                item1Parent = normalizer.getParentPath(item2.path);
            }
        }
        // Last group
        if (group.books.size() > 0) {
            group.title = buildGroupName(group);
            groups.add(group);
        }
        return groups;
    }

    private boolean isZipArchive(Shelf group) {
        boolean result = false;
        // A zip shelf has "zip" as its title extension and a first book of type 2; groupByKey
        // never appends anything to such a shelf.
        String ext = normalizer.getExtension(group.title);
        if (ext != null && ext.equals("zip") && group.books.size() > 0) {
            Book book = group.books.get(0);
            if (book != null && book.type == 2)
                result = true;
        }
        return result;
    }

    // Group by paths
    public ArrayList<Shelf> groupByKey(ArrayList<Book> books) {
        ArrayList<Shelf> result = new ArrayList<>();

        if (books == null || books.size() <= 0)
            return result;
        // Group by path without query parameters
        Map<String, ArrayList<Book>> map = new HashMap<>();
        // Books whose paths become equal after Book.stripQuery land in one list and later in one
        // shelf.
        for (Book book: books) {
            String path = Book.stripQuery(book.path);
            ArrayList<Book> items = map.get(path);
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(book);
            map.put(path, items);
        }
        // Build groups
        for (String path: map.keySet()) {
            if (path == null)
                continue;
            ArrayList<Book> items = map.get(path);
            if (items == null || items.size() <= 0)
                continue;
            Shelf group = new Shelf();
            group.books = items;
            // The title starts as the query-free path; buildGroupTitle replaces it when the shelf
            // is closed into groups.
            group.title = path;
            group.pageSize = 11;
            result.add(group);
        }

        // Sort groups
        Collections.sort(result, new Comparator<Shelf>() {
            @Override
            public int compare(Shelf sh1, Shelf sh2) {
                return sh1.title.compareTo(sh2.title);
            }
        });

        // Group by similarity
        ArrayList<Shelf> groups = new ArrayList<>();
        int count = result.size();
        // Runs the same walk as groupBySimilarity over whole shelves, sorted by title: a similar
        // neighbour's books are appended to the current shelf object, which then serves as the
        // group.
        Shelf group = result.get(0);
        String item1 = normalizer.getFileName(group.title);
        String item1Parent = normalizer.getParentPath(group.title);
        for (int i = 1; i < count; i++) {
            // When the current group is a zip shelf, it is closed at once and the next shelf
            // becomes current without any similarity check.
            Shelf item2 = result.get(i);
            // Group complete archives by full file path only
            if (isZipArchive(group)) {
                group.title = buildGroupTitle(group);
                groups.add(group);
                item1 = normalizer.getFileName(item2.title);
                item1Parent = normalizer.getParentPath(item2.title);
                group = item2;
            } else {
                String item2Parent = normalizer.getParentPath(item2.title);
                if (item1Parent.equals(item2Parent)) {
                    // Calculate similarity
                    if (computeSimilarity(item1, normalizer.getFileName(item2.title)) && similarity >= SIMILARITY_THRESHOLD) {
                        // Merged shelves keep the current group's original title until it is
                        // closed, so isZipArchive and the parent check keep using the first
                        // shelf's path.
                        group.books.addAll(item2.books);
                        group.pageSize = 11;
                    } else {
                        // Add old group to full group list
                        group.title = buildGroupTitle(group);
                        groups.add(group);
                        // Create new group
                        group = item2;
                    }
                    item1 = normalizer.getFileName(item2.title);
                } else {
                    // Files from different folders: add old group
                    group.title = buildGroupTitle(group);
                    groups.add(group);
                    group = item2;
                    item1 = normalizer.getFileName(item2.title);
                    item1Parent = normalizer.getParentPath(item2.title);
                }
            }
        }
        // Last group
        if (group.books.size() > 0) {
            // Shelves whose books were appended to another shelf never reach groups; only the
            // absorbing shelf is titled and returned.
            group.title = buildGroupTitle(group);
            groups.add(group);
        }
        return groups;
    }
}
