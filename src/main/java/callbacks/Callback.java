/*
 * Declares a single completion notification shared by the callback interfaces.
 */
package callbacks;

public interface Callback
{
    void notifyDone();
}
