// Stand-in for the terminal library's SSH session set-up: connects and authenticates with Apache
// MINA sshd (one shared client), logging each step into the connection log.
package com.valmenex.terminal.transport.ssh;

import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.SshAgentStorage;

import org.apache.sshd.agent.local.AgentImpl;
import org.apache.sshd.agent.local.LocalAgentFactory;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.AttributeRepository;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.putty.PuttyKeyUtils;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.time.Duration;

public final class SshConnector {
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(30);
    private static SshClient client;
    /** The agent that forwarded-agent channels talk to. */
    private static final AgentImpl AGENT = new AgentImpl();

    private SshConnector() {
    }

    /** The shared client, started on first use. */
    public static synchronized SshClient client() {
        if (client == null) {
            Keygen.checkPrivateKeyIsPuttyKey(""); // registers BouncyCastle before sshd looks for it
            client = SshClient.setUpDefaultClient();
            // the app checks host keys itself (known hosts): the target's prompter asks it; with no
            // prompter the key is taken. The transport logs the fingerprint.
            client.setServerKeyVerifier((session, address, key) -> {
                ConnectionLogger logger = session.getAttribute(LOGGER);
                if (logger != null) {
                    logger.info("Host key " + KeyUtils.getKeyType(key) + " " + KeyUtils.getFingerPrint(key));
                }
                SshTarget target = session.getConnectionContext() == null ? null
                        : session.getConnectionContext().getAttribute(TARGET);
                if (target != null && target.prompter != null) {
                    return target.prompter.trustHostKey(target.host, KeyUtils.getKeyType(key),
                            KeyUtils.getFingerPrint(key), PublicKeyEntry.toString(key));
                }
                return AcceptAllServerKeyVerifier.INSTANCE.verifyServerKey(session, address, key);
            });
            client.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
            client.setAgentFactory(new LocalAgentFactory(AGENT));
            client.start();
        }
        return client;
    }

    private static final org.apache.sshd.common.AttributeRepository.AttributeKey<ConnectionLogger> LOGGER =
            new org.apache.sshd.common.AttributeRepository.AttributeKey<>();
    private static final AttributeRepository.AttributeKey<SshTarget> TARGET = new AttributeRepository.AttributeKey<>();

    /** An authenticated session to the target; throws with a readable message on failure. */
    public static ClientSession open(SshTarget target, ConnectionLogger logger) throws IOException {
        logger.info("Connecting to " + target.host + ":" + target.port);
        String host = target.host;
        int port = target.port;
        if (target.proxy != null && target.proxy.getHost() != null) {
            logger.info("Through the proxy " + target.proxy.getHost() + ":" + target.proxy.getPort());
            port = ProxyBridge.open(target);
            host = "127.0.0.1";
        }
        ClientSession session = client().connect(target.username, host, port, AttributeRepository.ofKeyValuePair(TARGET, target))
                .verify(CONNECT_TIMEOUT).getSession();
        try {
            session.setAttribute(LOGGER, logger);
            if (target.keepAliveInterval > 0) {
                CoreModuleProperties.HEARTBEAT_INTERVAL.set(session, Duration.ofSeconds(target.keepAliveInterval));
                if (target.keepAliveWantReply) {
                    CoreModuleProperties.HEARTBEAT_REPLY_WAIT.set(session, Duration.ofSeconds(target.keepAliveInterval));
                }
            }
            if (target.privateKey != null && !target.privateKey.isEmpty()) {
                session.addPublicKeyIdentity(loadKey(target.privateKey, target.passphrase));
                logger.info("Authenticating with a key as " + target.username);
            } else if ((target.password == null || target.password.isEmpty()) && target.prompter != null) {
                // Asked once the key exchange (and its host key question) is over.
                session.waitFor(java.util.EnumSet.of(ClientSession.ClientSessionEvent.WAIT_AUTH,
                        ClientSession.ClientSessionEvent.CLOSED), CONNECT_TIMEOUT);
                String[] chosen = target.prompter.chooseKey();
                if (chosen != null) {
                    session.addPublicKeyIdentity(loadKey(chosen[0], chosen[1]));
                    logger.info("Authenticating with a chosen key as " + target.username);
                }
            }
            if (target.password != null && !target.password.isEmpty()) {
                session.addPasswordIdentity(target.password);
                logger.info("Authenticating with a password as " + target.username);
            } else if (target.prompter != null) {
                session.setUserInteraction(new PromptedPassword(target.prompter));
            }
            session.auth().verify(CONNECT_TIMEOUT);
            logger.info("Authenticated");
            return session;
        } catch (IOException | RuntimeException e) {
            session.close(true);
            throw e;
        }
    }

    /** Answers the server's password prompts with what the user types. */
    private static final class PromptedPassword implements UserInteraction {
        private final SshPrompter prompter;

        PromptedPassword(SshPrompter prompter) {
            this.prompter = prompter;
        }

        @Override
        public String[] interactive(ClientSession session, String name, String instruction, String lang,
                                    String[] prompt, boolean[] echo) {
            String[] answers = new String[prompt.length];
            for (int i = 0; i < prompt.length; i++) {
                answers[i] = prompter.askPassword(prompt[i]);
                if (answers[i] == null) {
                    return null;
                }
            }
            return answers;
        }

        @Override
        public String resolveAuthPasswordAttempt(ClientSession session) {
            return prompter.askPassword("Password: ");
        }

        @Override
        public String getUpdatedPassword(ClientSession session, String prompt, String lang) {
            return null;
        }
    }

    /** Puts the storage's keys into the forwarded agent, replacing the ones it had. */
    public static synchronized void offerAgentKeys(SshAgentStorage storage) throws IOException {
        AGENT.removeAllIdentities();
        if (storage != null) {
            for (KeyPair pair : storage.getKeyPairs()) {
                AGENT.addIdentity(pair, "");
            }
        }
    }

    private static KeyPair loadKey(String privateKey, String passphrase) throws IOException {
        FilePasswordProvider password = FilePasswordProvider.of(passphrase == null || passphrase.isEmpty() ? null : passphrase);
        try {
            Iterable<KeyPair> pairs = Keygen.checkPrivateKeyIsPuttyKey(privateKey)
                    ? PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, NamedResource.ofName("putty"), password, privateKey)
                    : SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("key"),
                    new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)), password);
            if (pairs != null && pairs.iterator().hasNext()) {
                return pairs.iterator().next();
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Can't read the private key: " + e.getMessage(), e);
        }
        throw new IOException("Can't read the private key");
    }
}
