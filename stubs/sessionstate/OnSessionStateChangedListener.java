// Stand-in for the terminal library's session state listener (renamed package sessionstate).
package sessionstate;

public interface OnSessionStateChangedListener {
    void onConnect();

    void onPause();

    void onResume();

    void onMetadataUpdate();

    void onDisconnect();

    void onFailed(int errorCode, int reason, String errorMessage);
}
