package common;

/**
 * A screen that shows bottom sheets and closes all of them when the drawer switches screens.
 */
public interface BottomSheetsHost {
    void dismissAllSheets();
}
