/*
 * Creates a TerminalSession over a new transport for AbstractSessionCreator. Columns, rows, pixel
 * width, font size and colour scheme are fixed by the constructor. Session type, initial command,
 * pending offset and the save flag come from setters. createImpl reads those setter fields when it
 * runs, so setters called afterwards do not change a session that already exists. createImpl
 * builds the session, configures it, and stores it in the SessionStorage before returning it.
 */
package app.terminal;

import gk.SessionStorage;
import pk.AbstractSessionCreator;
import pk.TransportCreator;
import x7.TerminalSessionType;
import app.terminal2.TerminalColorScheme;
import app.terminalsession.TerminalSession;

import com.valmenex.terminal.transport.common.base.TransportBase;

public final class TerminalSessionCreator extends AbstractSessionCreator<TerminalSession, TransportBase> {

    private final int columns;
    private final int rows;
    private int fontSize;
    private int pixelWidth;
    /**
     * Stays null unless setInitialCommand is called, and is passed to the session as it is.
     */
    private String initialCommand;
    private int pendingOffset;
    private final TerminalColorScheme sessionConfig;
    private TerminalSessionType terminalSessionType;
    private boolean saveSession;

    public TerminalSessionCreator(final int sessionParamsId,
                                  final SessionStorage sessionManager,
                                  final int columns,
                                  final int rows,
                                  final int width,
                                  final int textSize,
                                  final TerminalColorScheme sessionConfig,
                                  final TransportCreator<TransportBase> transportFactory) {
        super(sessionParamsId, sessionManager, transportFactory);
        this.columns = columns;
        this.rows = rows;
        this.fontSize = textSize;
        this.pixelWidth = width;
        this.sessionConfig = sessionConfig;
    }

    @Override
    protected TerminalSession createImpl(long sessionParamsId,
                                         SessionStorage sessionManager,
                                         TransportCreator<TransportBase> transportFactory)
    {
        final TransportBase transportBase = transportFactory.create();
        // The session type is set on the transport before the session is built around it. If it
        // was never set, null is passed.
        transportBase.setTerminalSessionType(terminalSessionType);
        final TerminalSession session = new TerminalSession(columns,
                rows,
                pixelWidth,
                fontSize,
                transportBase,
                initialCommand);
        // Only a positive offset is applied; the default of 0 and negative values are skipped.
        if(pendingOffset > 0) {
            session.applyOffset(pendingOffset);
        }
        // The colour scheme is applied before saving, so the stored session already has it.
        session.getEmulator().setColorScheme(sessionConfig);
        // The save flag is false unless setSaveSession was called. It is passed on together with
        // the session and its parameters id.
        sessionManager.saveTerminalSession(sessionParamsId, session, saveSession);
        return session;
    }

    public void setTerminalSessionType(TerminalSessionType value) {
        terminalSessionType = value;
    }

    public void setInitialCommand(String value) {
        initialCommand = value;
    }

    public void setPendingOffset(int value) {
        pendingOffset = value;
    }

    public void setSaveSession(boolean value) {
        saveSession = value;
    }
}
