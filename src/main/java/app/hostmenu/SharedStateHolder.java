/*
 * Holds one EventBus, created when the class loads and shared by every caller of getInstance.
 */
package app.hostmenu;

import org.greenrobot.eventbus.EventBus;

public abstract class SharedStateHolder {
    private static EventBus instance = new EventBus();

    public static EventBus getInstance() {
        return instance;
    }
}
