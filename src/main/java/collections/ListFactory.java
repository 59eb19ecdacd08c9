package collections;

import java.util.ArrayList;

/** Creates the lists the pattern utilities fill. */
public final class ListFactory {

    private ListFactory() {
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}
