// Stand-in for the terminal library's signing request: data the forwarded agent must sign with a
// key whose private half isn't in the app (a biometric or security key); the signer answers with
// complete() or reject().
package com.valmenex.termius.libtermius;

public final class SignRequest {
    public interface Answer {
        void onAnswer(byte[] signature);
    }

    private final String publicKey;
    private final byte[] data;
    private final Answer answer;

    public SignRequest(String publicKey, byte[] data, Answer answer) {
        this.publicKey = publicKey;
        this.data = data;
        this.answer = answer;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public byte[] getData() {
        return data;
    }

    public void complete(byte[] signature) {
        answer.onAnswer(signature);
    }

    public void reject() {
        answer.onAnswer(null);
    }
}
