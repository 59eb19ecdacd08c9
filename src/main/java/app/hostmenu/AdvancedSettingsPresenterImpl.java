package app.hostmenu;

/**
 * The host editor's advanced settings: how a secret value is shown in a label.
 */
public final class AdvancedSettingsPresenterImpl {

    private AdvancedSettingsPresenterImpl() {
    }

    /** One bullet per character of the value, so its length shows but never its text. */
    public static String prepareLabelValueToMask(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder masked = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            masked.append('\u2022');
        }
        return masked.toString();
    }
}
