/*
 * Carries the invited count and the shared entity sections between navigation destinations in a
 * Bundle: toBundle writes both under fixed keys and fromBundle reads them back, and copes with a
 * bundle that lacks the array.
 */
package common;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

/**
 * Navigation arguments of the team vault setup result: how many people were invited and the
 * entities that were shared.
 */
public final class FragmentNavigationState implements NavArgs {
    /**
     * These keys are used by both toBundle and fromBundle, so renaming one means changing both
     * sides.
     */
    private static final String INVITED_COUNT = "invitedCount";
    private static final String SHARED_ENTITIES = "sharedEntities";

    private final int invitedCount;
    private final SetupTalmeLioShareEntitiesSectionType[] sharedEntities;

    public FragmentNavigationState(int invitedCount, SetupTalmeLioShareEntitiesSectionType[] sharedEntities) {
        this.invitedCount = invitedCount;
        this.sharedEntities = sharedEntities;
    }

    public static FragmentNavigationState fromBundle(Bundle bundle) {
        // The class loader lets the serialized enum array resolve to this app's classes when the
        // bundle is read.
        bundle.setClassLoader(FragmentNavigationState.class.getClassLoader());
        Object shared = bundle.getSerializable(SHARED_ENTITIES);
        // A missing value, or one of another type, gives an empty array, so this path never hands
        // back null entities. A missing count reads as 0.
        SetupTalmeLioShareEntitiesSectionType[] sharedEntities = shared instanceof SetupTalmeLioShareEntitiesSectionType[]
                ? (SetupTalmeLioShareEntitiesSectionType[]) shared : new SetupTalmeLioShareEntitiesSectionType[0];
        return new FragmentNavigationState(bundle.getInt(INVITED_COUNT), sharedEntities);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(INVITED_COUNT, invitedCount);
        bundle.putSerializable(SHARED_ENTITIES, sharedEntities);
        return bundle;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public SetupTalmeLioShareEntitiesSectionType[] getSharedEntities() {
        return sharedEntities;
    }
}
