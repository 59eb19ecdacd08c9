/*
 * Reports which kind of heartbeat, if any, is due for a given tag, as an enum whose constants
 * carry fixed integer codes 0 to 3.
 */
package app.heartbeat;

public interface HeartbeatCodeProvider {
    HeartbeatCodeProvider.HeartbeatCode getHeartbeatCode(String heartbeatTag);

    public static enum HeartbeatCode {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        private HeartbeatCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
