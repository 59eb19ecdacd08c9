// Stand-in for the terminal library's agent-forwarding options of an SSH shell: whether to
// forward, the keys to offer and the callbacks for prompts, completion and signing.
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.SignRequest;
import com.valmenex.termius.libtermius.SshAgentPromptRequest;
import com.valmenex.termius.libtermius.wrappers.SshAgentStorage;

public abstract class AgentOptions {
    private final boolean useAgentForwarding;
    private final SshAgentStorage agentStorage;

    public AgentOptions(boolean useAgentForwarding, SshAgentStorage agentStorage) {
        this.useAgentForwarding = useAgentForwarding;
        this.agentStorage = agentStorage;
    }

    public boolean getUseAgentForwarding() {
        return useAgentForwarding;
    }

    public SshAgentStorage getAgentStorage() {
        return agentStorage;
    }

    /** The server asks to use the forwarded agent. */
    public abstract void onPrompt(SshAgentPromptRequest request);

    /** Forwarding is set up; haveForwardingKeys says whether keys should be added now. */
    public abstract void onComplete(boolean haveForwardingKeys);

    public abstract void onSignRequest(SignRequest request);
}
