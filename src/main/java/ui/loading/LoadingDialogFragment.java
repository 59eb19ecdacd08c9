/*
 * Shows a loading overlay inside host_picker_container with an optional connection message, and
 * calls a cancel listener when tapped if its arguments mark it cancelable. show() and dismiss()
 * run their transactions right away through executePendingTransactions, and the showing flag stops
 * the same instance from being added twice. onStart removes an instance that was recreated without
 * a call to show(). It registers with SharedStateHolder while its view exists. During that time a
 * Terminal connect event dismisses it, and a FileSystem disconnect for its own connection id calls
 * the cancel listener.
 */
package ui.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.hostmenu.SharedStateHolder;
import app.base.BaseFragment;
import com.server.auditor.ssh.client.R;
import org.greenrobot.eventbus.Subscribe;
import sessionevents.SessionConnectedEvent;
import sessionevents.SessionDisconnectedEvent;
import r7.SessionType;

public class LoadingDialogFragment extends BaseFragment
{
    public interface CancelListener
    {
        void onCancel();
    }

    /**
     * Read from the "Cancelable" argument, so it stays false without arguments and taps then do
     * nothing.
     */
    private boolean cancelable;

    /**
     * Matched against disconnect events, and stays 0 when there are no arguments.
     */
    private long connectionId;

    private CancelListener cancelListener;
    private Animation fadeInAnimation;

    /**
     * Set by show() before its commit and cleared by dismiss(). onStart reads it to spot instances
     * that were never shown.
     */
    private boolean showing;

    private void onViewClicked(View v)
    {
        if (cancelable && cancelListener != null)
        {
            cancelListener.onCancel();
        }
    }

    public void dismiss()
    {
        // Cleared before the isAdded check, so a later show() can add the fragment again even when
        // nothing is removed here.
        showing = false;

        FragmentManager manager = getFragmentManager();
        if (isAdded() && manager != null)
        {
            fadeInAnimation.cancel();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            // Runs the removal now, so isAdded() is already false when dismiss returns.
            manager.executePendingTransactions();
        }
    }

    public void setCancelListener(CancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    public void show(FragmentManager manager)
    {
        // Guards against adding this instance twice, whether a show is in progress or it is
        // already attached.
        if (showing || isAdded())
        {
            return;
        }

        try
        {
            showing = true;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.host_picker_container, this);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View convertView = inflater.inflate(R.layout.sftp_loading_layout, null);
        String uri = null;
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);

        TextView cancelTextView = convertView.findViewById(R.id.textViewCancel);

        if (getArguments() != null)
        {
            // Argument keys must match those set by whoever creates the fragment. Missing keys
            // give false, null and 0.
            cancelable = getArguments().getBoolean("Cancelable");
            uri = getArguments().getString("Uri");
            connectionId = getArguments().getLong("ConnectionId");

            if (cancelable)
                cancelTextView.setText(getString(R.string.sftp_connect_to_cancelable, uri));
            else
                cancelTextView.setText(getString(R.string.sftp_connect_to, uri));
        }

        // Without a uri the text is not made visible, and the fade-in starts 500 ms late so short
        // loads don't flash the overlay.
        if (uri != null)
            cancelTextView.setVisibility(View.VISIBLE);
        else
            fadeInAnimation.setStartOffset(500);

        convertView.setAnimation(fadeInAnimation);

        convertView.setOnClickListener(v -> onViewClicked(v));

        // Paired with unregister in onDestroyView, so the @Subscribe handlers below apply only
        // while the view exists.
        SharedStateHolder.getInstance().register(this);

        return convertView;
    }

    @Override
    public void onDestroyView()
    {
        SharedStateHolder.getInstance().unregister(this);

        super.onDestroyView();
    }

    @Subscribe
    public void onSessionConnected(SessionConnectedEvent event)
    {
        if (event.sessionType == SessionType.Terminal)
            dismiss();
    }

    @Subscribe
    public void onSessionDisconnected(SessionDisconnectedEvent event)
    {
        // Boxes the primitive so equals compares values. A disconnect for a different connection
        // id or session type is ignored.
        if (event.sessionType == SessionType.FileSystem && Long.valueOf(event.connectionId).equals(connectionId) && cancelListener != null)
            cancelListener.onCancel();
    }

    @Override
    public void onStart()
    {
        // A fragment restored without a call to show() removes itself
        if (!showing)
            dismiss();

        super.onStart();
    }
}
