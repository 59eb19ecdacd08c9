package app.conflicts

/**
 * The credential conflicts found when entities are moved to another vault; CredentialsMover hands it
 * to the screens, which turn it into the conflicts screen's arguments.
 */
class ConflictsEntities
