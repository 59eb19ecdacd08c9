package app.hostmenu;

import app.state.SharedState;

public abstract class SharedStateHolder {
    /**
     * One shared instance created at class load and never replaced.
     */
    private static SharedState instance = new SharedState();

    public static SharedState getInstance() {
        return instance;
    }
}
