/*
 * Models promotion kinds as a closed hierarchy with one member, the singleton TeamPromotion.
 * TeamPromotion counts as equal to any TeamPromotion instance and uses a fixed hash code, so
 * comparing against INSTANCE works by type.
 */
package app.vault.ui;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PromotionType {
    public PromotionType(DefaultConstructorMarker marker) {
        this();
    }

    private PromotionType() {}

    public static final class TeamPromotion extends PromotionType {
        public static final TeamPromotion INSTANCE = new TeamPromotion();

        private TeamPromotion() {
            super(null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TeamPromotion)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 2129054112;
        }

        @NonNull
        @Override
        public String toString() {
            return "TeamPromotion";
        }
    }
}
