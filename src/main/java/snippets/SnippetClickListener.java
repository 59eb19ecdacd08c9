package snippets;

/**
 * Told which snippet the user tapped in the snippets list (its local id), and which one the user
 * chose to run, and when a new one is asked for.
 */
public interface SnippetClickListener {
    void onSnippetClick(long id);

    default void onSnippetRun(long id) {
    }

    /** The floating "+" of the snippets list: a new snippet. */
    default void onNewSnippet() {
    }
}
