package pk;

/** Makes the transport of a new session. */
public interface TransportCreator<T> {
    T create();
}
