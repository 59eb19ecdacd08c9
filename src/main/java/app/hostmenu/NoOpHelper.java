/*
 * noOp has an empty body, so calling it has no effect.
 */
package app.hostmenu;

public abstract class NoOpHelper {
    public static void noOp() {
    }
}
