package snippets;

/**
 * Told which snippet the user tapped in the snippets list (its local id), and which one the user
 * chose to run.
 */
public interface SnippetClickListener {
    void onSnippetClick(long id);

    default void onSnippetRun(long id) {
    }
}
