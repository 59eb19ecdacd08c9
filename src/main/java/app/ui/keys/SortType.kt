package app.ui.keys

/** The section headers the keychain list puts above its identities and keys are list rows. */
typealias SortType = KeyListAdapter.ListItem
