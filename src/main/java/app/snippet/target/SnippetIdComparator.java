/*
 * Orders SnippetItem objects by descending id.
 */
package app.snippet.target;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetIdComparator implements Comparator {
    // по убыванию id
    public int compareById(SnippetItem first, SnippetItem second) {
        // Swapping the arguments reverses the order: ids 3 then 8 give a positive result, so 8
        // sorts first.
        return Long.valueOf(second.getId()).compareTo(first.getId());
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareById((SnippetItem)first, (SnippetItem)second);
    }
}
