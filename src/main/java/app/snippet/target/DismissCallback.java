/*
 * Two callbacks that report either a confirmation or a dismissal.
 */
package app.snippet.target;

public interface DismissCallback {
    void onConfirm();
    void onDismiss();
}
