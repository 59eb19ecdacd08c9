/*
 * Shows a team roster in a RecyclerView: an invite button, the owner, members and pending
 * invitations. setItems replaces the whole list; getItemViewType maps each item's class to a view
 * type from 0 to 3, onCreateViewHolder inflates the matching holder, and onBindViewHolder passes
 * through bindItem, which fills a holder only when the item and the holder are of paired kinds.
 * Ids come from item hash codes with stable ids turned on, so RecyclerView can keep views for
 * unchanged items across list replacements. The invite callback given to the constructor is handed
 * to each button holder when it is created.
 */
package app.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.InvitationStatus;
import com.server.auditor.ssh.client.models.HistoryUpdateEvent;

import app.databinding.ItemTeamButtonBinding;
import app.databinding.ItemTeamMemberBinding;
import app.databinding.ItemTeamOwnerBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.holders.TeamMemberHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

public final class TeamMembersAdapter extends RecyclerView.Adapter {

    public static final Companion Companion = new Companion(null);
    public static final int LAYOUT_PADDING;
    /**
     * Callback run when the button row is tapped; passed into each ButtonViewHolder that
     * onCreateViewHolder builds.
     */
    private final Function0 onInviteClicked;
    /**
     * The adapter's own list: setItems copies the entries in, so later structural changes to the
     * caller's list are not seen until setItems is called again.
     */
    private final ArrayList items;

    static {
        LAYOUT_PADDING = 8;
    }

    /**
     * Dispatches on the runtime types of the item and the holder together. Because getItemViewType
     * and onCreateViewHolder share one numbering the pair normally matches; if it does not, for
     * example a Member item reaching an OwnerViewHolder, no branch runs and the row keeps what it
     * showed before.
     */
    public void bindItem(TeamMemberHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object item = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        HistoryUpdateEvent event = (HistoryUpdateEvent) item;
        if (event instanceof HistoryUpdateEvent.Button && holder instanceof ButtonViewHolder) {
            HistoryUpdateEvent.Button button = (HistoryUpdateEvent.Button) event;
            ((ButtonViewHolder) holder).bindButton(button);
        } else {
            if (event instanceof HistoryUpdateEvent.Owner && holder instanceof OwnerViewHolder) {
                HistoryUpdateEvent.Owner owner = (HistoryUpdateEvent.Owner) event;
                ((OwnerViewHolder) holder).bindOwner(owner);
            } else {
                if (event instanceof HistoryUpdateEvent.Member && holder instanceof MemberViewHolder) {
                    HistoryUpdateEvent.Member member = (HistoryUpdateEvent.Member) event;
                    ((MemberViewHolder) holder).bindMember(member);
                } else if (event instanceof HistoryUpdateEvent.PendingInvitation && holder instanceof PendingInvitationViewHolder) {
                    HistoryUpdateEvent.PendingInvitation invitation = (HistoryUpdateEvent.PendingInvitation) event;
                    ((PendingInvitationViewHolder) holder).bindPendingInvitation(invitation);
                }
            }
        }

    }

    // View types match the ones returned by getItemViewType.
    @Override
    public TeamMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        TeamMemberHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemTeamOwnerBinding ownerBinding;
        ItemTeamMemberBinding memberBinding;
        Function0 onClick;
        // Types 2 and 3 inflate the same member layout but wrap it in different holders, so
        // members and pending invitations share a look while binding through separate methods. Any
        // other number throws IllegalArgumentException.
        switch (viewType) {
            case 0:
                ItemTeamButtonBinding buttonBinding = ItemTeamButtonBinding.inflate(inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(buttonBinding, "inflate(...)");
                onClick = this.onInviteClicked;
                holder = new ButtonViewHolder(buttonBinding, onClick);
                break;
            case 1:
                ownerBinding = ItemTeamOwnerBinding.inflate(inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(ownerBinding, "inflate(...)");
                holder = new OwnerViewHolder(ownerBinding);
                break;
            case 2:
                memberBinding = ItemTeamMemberBinding.inflate(inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(memberBinding, "inflate(...)");
                holder = new MemberViewHolder(memberBinding);
                break;
            case 3:
                memberBinding = ItemTeamMemberBinding.inflate(inflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(memberBinding, "inflate(...)");
                holder = new PendingInvitationViewHolder(memberBinding);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return holder;
    }

    /**
     * Clear-then-add replaces every row; notifyDataSetChanged is used because no per-item diff is
     * computed, and with stable ids RecyclerView can still match rows by id.
     */
    public final void setItems(List newItems) {
        Intrinsics.checkNotNullParameter(newItems, "newItems");
        this.items.clear();
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // A position outside the list yields -1 instead of an exception.
        long itemId = -1L;

        try {
            Object item = this.items.get(position);
            // The id is the item's hashCode widened to long, so an item that is equal across two
            // setItems calls keeps its id; for example an unchanged Owner entry in a new list
            // keeps the same id and view.
            itemId = (long) ((HistoryUpdateEvent) item).hashCode();
        } catch (IndexOutOfBoundsException e) {
        }

        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        // Owner maps to 1, Member to 2, PendingInvitation to 3 and the Button singleton to 0;
        // these numbers must stay in step with the switch in onCreateViewHolder.
        HistoryUpdateEvent event = (HistoryUpdateEvent) this.items.get(position);
        byte viewType;
        if (event instanceof HistoryUpdateEvent.Owner) {
            viewType = 1;
        } else if (event instanceof HistoryUpdateEvent.Member) {
            viewType = 2;
        } else if (event instanceof HistoryUpdateEvent.PendingInvitation) {
            viewType = 3;
        } else {
            // The button is matched by equality with its single instance rather than by class; any
            // other item type throws NoWhenBranchMatchedException.
            if (!Intrinsics.areEqual(event, HistoryUpdateEvent.Button.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }

            viewType = 0;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which only builds
        // TeamMemberHolder subclasses.
        this.bindItem((TeamMemberHolder) holder, position);
    }

    public TeamMembersAdapter(Function0 onInviteTeamMemberClicked) {
        super();
        Intrinsics.checkNotNullParameter(onInviteTeamMemberClicked, "onInviteTeamMemberClicked");
        this.onInviteClicked = onInviteTeamMemberClicked;
        this.items = new ArrayList();
        // Set here, before the adapter is attached, because RecyclerView refuses to change
        // stable-id mode once observers are registered.
        this.setHasStableIds(true);
    }

    /**
     * Unlike the other holders this one is an inner class, so each instance keeps a reference to
     * the adapter; it binds pending-invitation rows.
     */
    public final class PendingInvitationViewHolder extends TeamMemberHolder {
        private final ItemTeamMemberBinding binding;

        public void bindPendingInvitation(HistoryUpdateEvent.PendingInvitation item) {
            Intrinsics.checkNotNullParameter(item, "item");
            Context context = this.binding.getRoot().getContext();
            this.binding.name.setText(item.getName());
            // Every pending invitation shows the editor role label, whatever the item's data.
            this.binding.role.setText(context.getString(R.string.team_presence_editor_role));
            TextView avatarLetter = this.binding.avatarLetter;
            // The letter is the first character of the name upper-cased in the root locale, e.g.
            // "alice" gives "A"; an empty name makes StringsKt.first throw NoSuchElementException.
            String upperName = item.getName().toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
            avatarLetter.setText(String.valueOf(StringsKt.first(upperName)));
            if (item.getAvatarUri() != null) {
                this.binding.avatar.setImageURI(item.getAvatarUri(), context);
                // Both branches set the letter's visibility because recycled holders keep the
                // previous row's state.
                this.binding.avatarLetter.setVisibility(View.GONE);
            } else {
                this.binding.avatarLetter.setVisibility(View.VISIBLE);
                // Without a picture, the avatar shows a resource chosen by pickAvatarColor from
                // the seed and name, with the letter drawn over it.
                this.binding.avatar.setActualImageResource(this.pickAvatarColor(item.getAvatarSeed(), item.getName()));
            }

            // The rounding params can be null, in which case only the write-back below runs; when
            // present, the border colour comes from primaryColorIf with the item's highlighted
            // flag.
            com.facebook.drawee.generic.RoundingParams roundingParams = this.binding.avatar.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(this.primaryColorIf(item.isHighlighted()));
            }

            // Setting the params back on the hierarchy applies the changed border colour.
            this.binding.avatar.getHierarchy().setRoundingParams(roundingParams);
            InvitationStatus status = item.getInvitationStatus();
            View view = this.binding.invitationStatus;
            Intrinsics.checkNotNullExpressionValue(view, "invitationStatus");
            // 0 is VISIBLE and 8 is GONE: the status label and its separator appear only when the
            // item has a status, and are hidden again on rebind when it has none.
            view.setVisibility(status != null ? 0 : 8);
            view = this.binding.invitationStatusSeparator;
            Intrinsics.checkNotNullExpressionValue(view, "invitationStatusSeparator");
            view.setVisibility(status == null ? 8 : 0);
            // Text is set only for a non-null status; a hidden label keeps its previous text until
            // it is next shown with a status.
            if (status != null) {
                this.binding.invitationStatus.setText(this.getInvitationStatusText(status));
            }

            // The name colour is picked on every bind, and pickStatusColor is called with null
            // when the item has no status.
            this.binding.name.setTextColor(this.pickStatusColor(status));
        }

        /**
         * The binding root becomes the holder's item view, and the binding is kept to reach its
         * child views on each bind.
         */
        public PendingInvitationViewHolder(ItemTeamMemberBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            ConstraintLayout root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
            this.binding = binding;
        }
    }

    public static final class MemberViewHolder extends TeamMemberHolder {
        private final ItemTeamMemberBinding binding;

        /**
         * Same steps as bindPendingInvitation apart from the member role label; member entries can
         * also carry an invitation status, which toggles the status label and separator.
         */
        public void bindMember(HistoryUpdateEvent.Member item) {
            Intrinsics.checkNotNullParameter(item, "item");
            Context context = this.binding.getRoot().getContext();
            this.binding.name.setText(item.getName());
            this.binding.role.setText(context.getString(R.string.team_presence_member_role));
            TextView avatarLetter = this.binding.avatarLetter;
            String upperName = item.getName().toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
            avatarLetter.setText(String.valueOf(StringsKt.first(upperName)));
            if (item.getAvatarUri() != null) {
                this.binding.avatar.setImageURI(item.getAvatarUri(), context);
                this.binding.avatarLetter.setVisibility(View.GONE);
            } else {
                this.binding.avatarLetter.setVisibility(View.VISIBLE);
                this.binding.avatar.setActualImageResource(this.pickAvatarColor(item.getAvatarSeed(), item.getName()));
            }

            com.facebook.drawee.generic.RoundingParams roundingParams = this.binding.avatar.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(this.primaryColorIf(item.isHighlighted()));
            }

            this.binding.avatar.getHierarchy().setRoundingParams(roundingParams);
            InvitationStatus status = item.getInvitationStatus();
            View view = this.binding.invitationStatus;
            Intrinsics.checkNotNullExpressionValue(view, "invitationStatus");
            view.setVisibility(status != null ? 0 : 8);
            view = this.binding.invitationStatusSeparator;
            Intrinsics.checkNotNullExpressionValue(view, "invitationStatusSeparator");
            view.setVisibility(status == null ? 8 : 0);
            if (status != null) {
                this.binding.invitationStatus.setText(this.getInvitationStatusText(status));
            }

            this.binding.name.setTextColor(this.pickStatusColor(status));
        }

        public MemberViewHolder(ItemTeamMemberBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            ConstraintLayout root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
            this.binding = binding;
        }
    }

    public static final class OwnerViewHolder extends TeamMemberHolder {
        private final ItemTeamOwnerBinding binding;

        /**
         * Binds the same name, letter, avatar and border as member rows with the owner role label,
         * but has no invitation status views to update.
         */
        public void bindOwner(HistoryUpdateEvent.Owner item) {
            Intrinsics.checkNotNullParameter(item, "item");
            Context context = this.binding.getRoot().getContext();
            this.binding.name.setText(item.getName());
            this.binding.role.setText(context.getString(R.string.team_presence_owner_role));
            TextView avatarLetter = this.binding.avatarLetter;
            String upperName = item.getName().toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
            avatarLetter.setText(String.valueOf(StringsKt.first(upperName)));
            if (item.getAvatarUri() != null) {
                this.binding.avatar.setImageURI(item.getAvatarUri(), context);
                this.binding.avatarLetter.setVisibility(View.GONE);
            } else {
                this.binding.avatarLetter.setVisibility(View.VISIBLE);
                this.binding.avatar.setActualImageResource(this.pickAvatarColor(item.getAvatarSeed(), item.getName()));
            }

            com.facebook.drawee.generic.RoundingParams roundingParams = this.binding.avatar.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(this.primaryColorIf(item.isHighlighted()));
            }

            this.binding.avatar.getHierarchy().setRoundingParams(roundingParams);
        }

        public OwnerViewHolder(ItemTeamOwnerBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            ConstraintLayout root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
            this.binding = binding;
        }
    }

    public static final class ButtonViewHolder extends TeamMemberHolder {
        private final Function0 onClick;

        /**
         * Nothing varies per bind: the button has no item data, and its click handler is wired
         * once in the constructor.
         */
        public void bindButton(HistoryUpdateEvent.Button item) {
            Intrinsics.checkNotNullParameter(item, "item");
        }

        private static final void handleClick(ButtonViewHolder holder, View view) {
            holder.onClick.invoke();
        }

        public ButtonViewHolder(ItemTeamButtonBinding binding, Function0 onClick) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            ConstraintLayout root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
            this.onClick = onClick;
            // The listener is attached once per holder, so a recycled holder keeps the same
            // callback; each click runs onClick with no arguments.
            binding.getRoot().setOnClickListener((v) -> {
                handleClick(this, v);
            });
        }
    }

    /**
     * Holds no state; its only constructors are the private one and an overload taking a
     * DefaultConstructorMarker that delegates to it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
