package events

// The new-crypto migration's reports to the error logger (MigrationInteractor); none is thrown.

class AlreadyMigratedEvent : RuntimeException("The account is already on the new encryption")

class CheckingSetupExceptionEvent : RuntimeException("Checking the team members to update failed")

class CheckingSetupFailureEvent : RuntimeException("Checking the devices to update failed")

class SyncWatchErrorEvent : RuntimeException("The full sync of the migration failed")

class SyncWatchUnexpectedEvent : RuntimeException("The full sync of the migration ended without the history")
