package navargs

/** The local rule's host step arguments: the wizard data, as for the host selector. */
typealias PortForwardingLocalIntermediateHostArgs = PortForwardingHostSelectorArgs
