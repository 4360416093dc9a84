/*
 * Holds a File comparator using the name alone, case-sensitive, ignoring folders.
 */
package sorting;

import java.io.File;
import java.util.Comparator;

public final class FileComparators {

    /** Orders files by name. */
    public static final Comparator<File> FILE_ORDER = Comparator.comparing(File::getName);
}
