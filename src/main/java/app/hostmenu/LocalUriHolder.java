package app.hostmenu;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class LocalUriHolder {
    private static URI localUri;

    static {
        try {
            // The literal is valid, so the catch should not run; if it did, getLocalUri would
            // return null.
            localUri = new URI("local://user@local");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static URI getLocalUri() {
        return localUri;
    }
}
