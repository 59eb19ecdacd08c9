/*
 * Base for team member rows that supplies theme colors and status text. The three theme colors are
 * resolved lazily from the item view's context, then cached for the holder's life. Callers pick a
 * color by invitation status, by a flag or by user. Avatar colors come from a shared list, indexed
 * by user id or, without one, by name length.
 */
package app.ui.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.R;
import com.server.auditor.ssh.client.models.InvitationStatus;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import app.hostmenu.PopupWindowUtils;
import app.hostmenu.ThemeUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

public abstract class TeamMemberHolder extends RecyclerView.ViewHolder {
    private final Lazy primaryColor;
    private final Lazy textColor;
    private final Lazy secondaryTextColor;


    public TeamMemberHolder(View v) {
        super(v);

        // Theme colors are resolved on first use.
        primaryColor = LazyKt.lazy(() -> resolvePrimaryColor(v));
        textColor = LazyKt.lazy(() -> resolveTextColor(v));
        secondaryTextColor = LazyKt.lazy(() -> resolveSecondaryTextColor(v));
    }

    private static final int resolvePrimaryColor(View v) {
        Context context = v.getContext();
        return PopupWindowUtils.resolveAttrColor(context, R.attr.colorPrimary);
    }

    private static final int resolveTextColor(View v) {
        return ThemeUtils.resolveThemeColor(v.getContext(), android.R.attr.textColor);
    }

    private static final int resolveSecondaryTextColor(View v) {
        return ThemeUtils.resolveThemeColor(v.getContext(), android.R.attr.textColorSecondary);
    }


    /**
     * Only PENDING has a label; any other status throws NoWhenBranchMatchedException, so a new status
     * value needs a case here before it reaches this method.
     */
    public final String getInvitationStatusText(InvitationStatus invitationStatus) {
        String string;
        Context context = itemView.getContext();
        // The status must not be null, since a switch on a null enum throws NullPointerException.
        switch (invitationStatus) {
            case PENDING:
                string = context.getString(com.server.auditor.ssh.client.R.string.team_member_invitation_stus_pending);
                break;

            default:
                throw new NoWhenBranchMatchedException();

        }
        return string;
    }


    private final int getTextColor() {
        // The first call runs the resolver; later calls return the cached value.
        return ((Number) textColor.getValue()).intValue();
    }

    private final int getSecondaryTextColor() {
        return ((Number) secondaryTextColor.getValue()).intValue();
    }

    private final int getPrimaryColor() {
        return ((Number) primaryColor.getValue()).intValue();
    }

    public final int primaryColorIf(boolean useColor) {
        // When the flag is false the result is 0, a fully transparent color on Android.
        return useColor ? getPrimaryColor() : 0;
    }

    public final int pickStatusColor(InvitationStatus invitationStatus) {
        // A member with no invitation status, for example an accepted one, gets the normal text
        // color. Any status gets the secondary color.
        return invitationStatus == null
                ? getTextColor()
                : getSecondaryTextColor();
    }


    /**
     * Math.abs keeps the index in range for negative ids. With 5 colors, id -7 gives -7 % 5 = -2,
     * so the index is 2. The color list must not be empty, or % throws ArithmeticException.
     */
    public final int pickAvatarColor(long userId, String username) {
        // Without a user id the color is picked from the name length.
        int colorIdx = userId != 0L
                ? (int) Math.abs(userId % TeamOnlineWidget.Companion.getColors().size())
                : Math.abs(username.length() % TeamOnlineWidget.Companion.getColors().size());

        return TeamOnlineWidget.Companion.getColors().get(colorIdx).intValue();
    }
}
