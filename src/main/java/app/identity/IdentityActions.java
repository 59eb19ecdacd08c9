package app.identity;

/**
 * Deletes the entries of a list screen (identities, history entries) by their local ids.
 */
public interface IdentityActions {

    void deleteIdentities(long[] ids, boolean isGroupCheckboxChecked);

    void deleteIdentity(long id);
}
