/*
 * Turns a DocumentFile into a listing entry and orders a listing in place. Folders come before
 * files, and inside each block entries go biggest first, newest first or by name ignoring case,
 * depending on the sort type.
 */
package filesystem;

import androidx.documentfile.provider.DocumentFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sorting.SortType;

/**
 * Makes listing entries from local documents and puts a listing in the chosen order, folders first.
 */
public final class FileEntrySorter {

    private FileEntrySorter() {
    }

    public static FileSystemEntry create(DocumentFile file) {
        boolean directory = file.isDirectory();
        // Three flag characters: a readable folder that can't be written gives "dr-", and a
        // readable, writable file gives "-rw".
        String description = (directory ? "d" : "-") + (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-");
        // A folder's size is set to 0, not to its DocumentFile length.
        return new FileSystemEntry(file.getName(), description, directory ? 0 : file.length(), directory,
                file.lastModified());
    }

    /** Sorts the entries of the folder at path in place. */
    public static void sort(List<FileSystemEntry> entries, String path, SortType sortType) {
        Comparator<FileSystemEntry> order;
        if (sortType == SortType.Size) {
            // Biggest first: a 2048-byte file comes before a 512-byte one. Collections.sort is
            // stable, so ties keep their incoming order.
            order = Comparator.comparingLong(FileSystemEntry::getSize).reversed();
        } else if (sortType == SortType.Date) {
            order = Comparator.comparingLong(FileSystemEntry::getModifiedTime).reversed();
        } else {
            // Every other sort type orders by name. String.valueOf turns a null path into "null",
            // so the case-insensitive comparator never receives null.
            order = Comparator.comparing(entry -> String.valueOf(entry.getPath()), String.CASE_INSENSITIVE_ORDER);
        }
        // false sorts before true, so keying on !isDirectory puts folders ahead of files before
        // the chosen order applies.
        Collections.sort(entries, Comparator.comparing((FileSystemEntry entry) -> !entry.isDirectory()).thenComparing(order));
    }
}
