package snippets;

/**
 * Told which snippet the user tapped in the snippets list (its local id).
 */
public interface SnippetClickListener {
    void onSnippetClick(long id);
}
