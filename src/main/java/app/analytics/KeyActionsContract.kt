/*
 * Holds the enum constants that AvoAnalytics puts into event properties as values. Each event
 * method takes its own enum type, so a value can't be passed to the wrong property by mistake,
 * even where names repeat across enums.
 */
package app.analytics

/** The values the analytics events about keys, vaults, sign-in and screens carry. */
object KeyActionsContract {

    enum class ActionCallback { PASTED, IMPORTED }

    enum class ActionSource { CONTEXT_MENU }

    enum class ActionType { IMPORT, PASTE }

    /**
     * AvoAnalytics.getLoginMethod returns one of these four for each authentication model, so a
     * new sign-in kind needs a constant here as well.
     */
    enum class AuthMethod { EMAIL, GOOGLE, APPLE, ENTERPRISE_SSO }

    enum class BreachAnswer { YES, NO }

    enum class CertificateSource { IMPORTED, PASTED }

    enum class EndOfTrialReason { TRY_PREMIUM_SCREEN }

    enum class EntityType { IDENTITY }

    enum class FlowType { EDIT_FORM, MOVE_IN_CONTEXT_MENU, COPY_IN_CONTEXT_MENU }

    enum class KeyOrigin { GENERATED, IMPORTED, PASTED }

    enum class KeyType { SSH_CERTIFICATE }

    enum class KeychainItemLocation { LOCAL }

    enum class KeychainItemType { SSH_KEY, SSH_CERTIFICATE, BIOMETRIC_KEY }

    /**
     * trackKeychainCounts takes this type, which adds SEPKEY. The other keychain events take
     * KeychainItemLocation, which has only LOCAL.
     */
    enum class KeychainLocation { LOCAL, SEPKEY }

    enum class MenuAction { KNOWN_HOSTS_CONTEXT_MENU, KNOWN_HOSTS_MULTIMINUSSELECT_CONTEXT_MENU }

    enum class MenuTarget { KNOWN_HOSTS, KNOWN_HOSTS_MULTIMINUSSELECT }

    enum class Method { EMAIL }

    enum class MultiselectScreen { PORT_FORWARDING }

    enum class Origin { VAULT_PICKER, CONTEXT_KNOWN_HOSTS, CONTEXT_MULTISELECT_KNOWN_HOSTS }

    enum class Screen { EDIT_KEY_SCREEN, HISTORY, KNOWN_HOSTS }

    /**
     * EMAIL also appears in Method and in AnalyticsTypes.AnalyticsSource, but those are separate
     * types and are not interchangeable with this one.
     */
    enum class Source { EMAIL, HISTORY, INTRODUCTORY_OFFER, INTRODUCTORY_OFFER_SCREEN, STUDENT_SCREEN }

    enum class SyncMode { CLOUD, LOCAL }

    enum class TalmeLioOnboardingSource { VAULT_PICKER, CONTEXT_PORT_FORWARDING, CONTEXT_MULTISELECT_PORT_FORWARDING }

    enum class UpgradeSource { VAULTS_FILTER }

    enum class VaultSetupSource { PORT_FORWARDING, PORT_FORWARDING_MULTIMINUSSELECT }

    enum class VaultSetupStartSource { PORT_FORWARDING_CONTEXT_MENU, PORT_FORWARDING_MULTIMINUSSELECT_CONTEXT_MENU }

    enum class VaultActionType { MOVE, COPY }

    enum class TargetVaultType { SAME_VAULT, OTHER_VAULT }

    enum class SourceVaultType { PERSONAL, TEAM }

    enum class EntitiesType { PORT_FORWARDING_RULES, MIXED }

    enum class CredentialsModeType { MULTIKEY, CREDENTIALS_SHARING, NO_CREDENTIALS_SHARING }

    enum class CredentialsMode { PERSONAL, NOT_MINUSPERSONAL }

    enum class KeyItemType { PRIVATE_KEY }

    enum class KeychainScreen { EDIT_KEYCHAIN }
}
