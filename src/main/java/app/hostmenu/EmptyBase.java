/*
 * Declares an abstract class with no fields or methods.
 */
package app.hostmenu;

public abstract class EmptyBase {
}
