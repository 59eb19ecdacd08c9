/*
 * Declares an empty abstract class with no members or behaviour.
 */
package app.snippet.target;

public abstract class SnippetTargetBase{
}
