/*
 * Declares a callback with one method that receives a String result.
 */
package app.navigation;

public interface StringResultListener {
    void onResult(String value);
}
