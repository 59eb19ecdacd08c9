/*
 * Declares an empty abstract class that has no members of its own.
 */
package app.navigation;

public abstract class BaseDestination {
}
