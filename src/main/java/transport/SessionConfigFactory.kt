package transport

import com.valmenex.terminal.transport.common.base.TransportBase
import pk.TransportCreator

/** Makes the transport a new terminal session runs on. */
typealias SessionConfigFactory = TransportCreator<TransportBase>
