package storage

import app.di.KeyValueRepository

/** The insensitive key-value repository, handed to the billing interactor as its storage. */
class KeyValueStorageAdapter(val keyValueRepository: KeyValueRepository)
