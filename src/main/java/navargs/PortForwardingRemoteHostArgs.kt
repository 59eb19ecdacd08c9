package navargs

/** The remote rule's host step arguments: the wizard data, as for the host selector. */
typealias PortForwardingRemoteHostArgs = PortForwardingHostSelectorArgs
