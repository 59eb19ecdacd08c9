package app.invite;

/**
 * One invitation in the invite list: its id, its state (0 sending, 1 failed, 2 sent), the invited
 * address and the message shown under it.
 */
public class RoleInviteItem {
    private final long id;
    private int status;
    private final String email;
    private String messageData;

    public RoleInviteItem(long id, int status, String email, String messageData) {
        this.id = id;
        this.status = status;
        this.email = email;
        this.messageData = messageData;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }
}
