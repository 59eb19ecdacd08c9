// Stand-in for the terminal library's transport factory (obfuscated package pk).
package pk;

public interface TransportCreator<T> {
    T create();
}
