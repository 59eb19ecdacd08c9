/*
 * Shows a fixed layout and passes itself to PinScreenViewModel once its view exists. The ViewModel
 * is scoped to the host activity: its store, default factory and default extras all come from
 * requireActivity through the three provider lambdas. Fragments of the same activity that ask for
 * this class therefore get the same instance.
 */
package app.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class UnderAttackFragment extends Fragment implements 
        LockMarker
{
    private final Lazy<PinScreenViewModel> viewModelLazy;

    public UnderAttackFragment() {
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(
                this, 
                Reflection.getOrCreateKotlinClass(PinScreenViewModel.class),
                new ViewModelStoreProvider(this),
                new CreationExtrasProvider(null, this),
                new ViewModelFactoryProvider(this)
        );
    }

    /**
     * The first call creates the ViewModel, which needs an attached activity because every
     * provider calls requireActivity.
     */
    private PinScreenViewModel viewModel() {
        return this.viewModelLazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(
                R.layout.termius_is_under_attack_fragment_layout,
                viewGroup,
                false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Runs after super.onViewCreated, so the view exists before the ViewModel receives this
        // fragment.
        viewModel().updateFragmentView(this);
    }
}
