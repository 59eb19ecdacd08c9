package parameters

import app.terminal2.TerminalSettings

/**
 * How a terminal session is opened: the screen size in cells and pixels, the emulation (TERM) and
 * colour theme, the emulator state to restore, keep-alive, and what the shell transport reads
 * from the server.
 */
class ConnectionParameters(
    var rows: Int = 24,
    var columns: Int = 80,
    var pixelHeight: Int = 0,
    var pixelWidth: Int = 0,
    var emulationType: String = "xterm",
    var themeName: String? = null,
    var pendingOffset: Int = 0,
    var keepAliveInterval: Int = 0,
    var keepAliveWantReply: Boolean = false,
    var canGetOsType: Boolean = true,
    var canParseHistory: Boolean = false,
    var terminalSettings: TerminalSettings = TerminalSettings()
)
