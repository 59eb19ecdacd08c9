package keychain

import app.ui.keys.KeychainFragment

/**
 * The keychain list opened from a config editor to pick an identity or a key; the pick goes to the
 * selection listener the editor sets.
 */
class KeychainPickerFragment : KeychainFragment()
