/*
 * Drives a file browser whose mode hangs on one field: while manager is null the list holds hosts,
 * otherwise the entries of the connected session's current folder. A connection goes through
 * SftpSessionFactory into connectListener, which on success installs fileListener and asks for the
 * home path. Each path answer stores currentPath and asks for a listing, and each listing refills
 * entries and the adapter in the same order, so a row position indexes both. Session callbacks
 * reach the view only through onUiThread, and copies open a second session on a picked local
 * folder that reports through copyListener.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.LocalDirectoryPickerFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.sftp.S3TreeNode;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.server.auditor.ssh.client.sftp.SftpSessionActionListener;
import com.server.auditor.ssh.client.sftp.SftpSessionFactory;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import app.di.ServiceContainer;
import app.screens.ListLoadingHost;
import filesystem.FileSystemEntry;
import hosts.HostListPresenter;
import ui.loading.LoadingDialogFragment;

/**
 * The SFTP screen of the navigation drawer: the hosts (this device first) or, once one is opened,
 * its files; Amazon S3 opens the AWS flow, whose chosen bucket is opened the same way. The ids of
 * the hosts it entered are kept on a stack, so Back walks back through the folders, then leaves
 * the host. A long press on an entry offers to rename or delete it, and for a file to copy it into a
 * picked local folder (LocalDirectoryPickerFragment); an opened folder can get a new folder and a
 * file copied from a picked local folder.
 */
public class SftpFragment extends Fragment implements ListLoadingHost {

    /**
     * Ids pushed on each attempt to open a host or bucket and popped on a failed connect, on a
     * disconnect while a session is open, and when Back leaves a host; an empty stack is what
     * makes handleBackPressed return true.
     */
    private ArrayList<Long> hostIdsStack = new ArrayList<>();
    private HostListPresenter hostsPresenter;
    private SftpSessionFactory sessionFactory;
    /**
     * Rows of the host list in adapter order, the local connection at position 0 and then the
     * database hosts, so onItemClicked picks a host by row position.
     */
    private final List<Connection> hosts = new ArrayList<>();
    /**
     * The open folder's entries in the same order as the adapter rows; read by row position only
     * while manager is not null.
     */
    private final List<FileSystemEntry> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private View folderActions;
    /**
     * The open session; null means the host list is showing, which the click handlers, the listing
     * callback and reloadHosts all test.
     */
    private SftpManager manager;
    /**
     * Shown only while a host from the list connects; every outcome of connectListener dismisses
     * it through dismissLoading.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * Last path the session reported, starting at "/"; full entry paths and upload targets are
     * built from it.
     */
    private String currentPath = "/";
    /**
     * Registered in onCreate, since activity-result launchers must be registered before the
     * fragment is started.
     */
    private ActivityResultLauncher<Intent> awsLauncher;

    public SftpFragment() {
        super(R.layout.sftp_screen);
    }

    /**
     * Keeps the given list itself, not a copy, so pushes and pops made here are seen by whoever
     * holds it.
     */
    public void setHostIdsStack(ArrayList<Long> hostIdsStack) {
        this.hostIdsStack = hostIdsStack;
    }

    /** The presenter the host list opens connections through (shared with the Hosts screen). */
    public void setHostsPresenter(HostListPresenter hostsPresenter) {
        this.hostsPresenter = hostsPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only result code 1002 with data carrying a HostBucketWrapper under "selected_aws_host"
        // that has an S3 connection opens a bucket; any other result is ignored.
        awsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1002 && result.getData() != null) {
                HostBucketWrapper bucketHost = result.getData().getParcelableExtra("selected_aws_host");
                if (bucketHost != null && bucketHost.getS3Connection() != null) {
                    S3Connection s3 = bucketHost.getS3Connection();
                    // The id is pushed before connecting so connectListener's error or disconnect
                    // path can pop it; no loading dialog is shown on this path.
                    hostIdsStack.add(bucketHost.getId());
                    // Uses the same connectListener as hosts do, so a connected bucket is browsed
                    // exactly like a host.
                    sessionFactory.connectS3(new BasicAWSCredentials(s3.getAccessKey(), s3.getSecretKey()),
                            s3.getBucket(), s3.getRegionName(), connectListener);
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionFactory = new SftpSessionFactory(requireActivity());
        pathView = view.findViewById(R.id.sftp_path);
        folderActions = view.findViewById(R.id.sftp_folder_actions);
        // The method reference is evaluated when the button is clicked, so the folder is made in
        // the session open at that moment; onMkDirRequestFinished then lists the folder again.
        view.findViewById(R.id.sftp_new_folder_button).setOnClickListener(v -> askName(R.string.sftp_new_folder, "", manager::mkDir));
        // The picked local folder arrives as a Host and is handed to copyFromLocal.
        view.findViewById(R.id.sftp_upload_button).setOnClickListener(v -> pickLocalFolder(this::copyFromLocal));
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = view.findViewById(R.id.sftp_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> onItemClicked(position));
        list.setOnItemLongClickListener((parent, item, position, id) -> onItemLongClicked(position));
        view.findViewById(R.id.sftp_aws_button).setOnClickListener(v -> awsLauncher.launch(
                new Intent(requireContext(), FragmentNavigationContainerActivity.class).setAction("awsFlow")));
        // When the view is rebuilt while a session is still held, the current folder is listed
        // again instead of going back to the host list.
        if (manager == null) {
            showHosts();
        } else {
            manager.ls();
        }
    }

    /** Lists this device and the hosts. */
    private void showHosts() {
        // Clearing manager first puts every handler and callback into host-list mode.
        manager = null;
        folderActions.setVisibility(View.GONE);
        hosts.clear();
        hosts.add(SftpSessionFactory.localConnection);
        hosts.addAll(ServiceContainer.getInstance().getHostDBAdapter().getItemsForBaseAdapter());
        adapter.clear();
        for (Connection host : hosts) {
            // Label is the alias when it is non-null and non-empty, otherwise the host address.
            adapter.add(host.getAlias() != null && !host.getAlias().isEmpty() ? host.getAlias() : host.getHost());
        }
        pathView.setText(R.string.sftp_title);
    }

    private void onItemClicked(int position) {
        // In host mode the id is pushed before connecting so a failure can pop it; the loading
        // dialog gets the host's address and id as arguments.
        if (manager == null) {
            Connection host = hosts.get(position);
            hostIdsStack.add(host.getId());
            Bundle args = new Bundle();
            args.putString("Uri", host.getHost());
            args.putLong("ConnectionId", host.getId());
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.setArguments(args);
            loadingDialog.show(getChildFragmentManager());
            sessionFactory.connect(host, 0, connectListener);
        } else {
            // In file mode only folders react, by changing into them; a click on a file does
            // nothing.
            FileSystemEntry entry = entries.get(position);
            if (entry.isDirectory()) {
                manager.cd(entry.getPath());
            }
        }
    }

    /** Offers copy to this device (files only), rename and delete for the entry. */
    private boolean onItemLongClicked(int position) {
        // Returning false leaves the long press unconsumed in host mode, where no menu is offered.
        if (manager == null) {
            return false;
        }
        FileSystemEntry entry = entries.get(position);
        // Session and full path are captured now, so the chosen action still goes to the session
        // the entry came from even if the screen moves on before the dialog answers.
        SftpManager source = manager;
        String sourcePath = inCurrent(entry.getPath());
        List<String> actions = new ArrayList<>();
        // Copy is offered only for files, so the menu holds three or two items and which indexes
        // this list.
        if (!entry.isDirectory()) {
            actions.add(getString(R.string.sftp_copy_to_device));
        }
        actions.add(getString(R.string.sftp_rename));
        actions.add(getString(R.string.delete));
        new AlertDialog.Builder(requireContext()).setTitle(entry.getPath())
                .setItems(actions.toArray(new String[0]), (dialog, which) -> {
                    // The action is found by its label, not by position, because positions shift
                    // when the copy item is absent.
                    String action = actions.get(which);
                    if (action.equals(getString(R.string.sftp_copy_to_device))) {
                        pickLocalFolder(local -> copyToLocal(source, sourcePath, entry.getPath(), local));
                    } else if (action.equals(getString(R.string.sftp_rename))) {
                        // The dialog is pre-filled with the current name, and rename receives the
                        // old name and the typed one.
                        askName(R.string.sftp_rename, entry.getPath(), name -> source.rename(entry.getPath(), name));
                    } else {
                        // Delete removes only this one entry, file or folder alike, with no
                        // further confirmation.
                        source.rm(Collections.singletonList(entry));
                    }
                }).show();
        return true;
    }

    private String inCurrent(String name) {
        // Joins without doubling the slash: "/" and "a.txt" give "/a.txt", "/home" and "a.txt"
        // give "/home/a.txt".
        return currentPath.endsWith("/") ? currentPath + name : currentPath + "/" + name;
    }

    private void pickLocalFolder(picker.HostPicker.Listener listener) {
        // Replaces whatever is in host_picker_container, so only one picker shows at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.host_picker_container,
                LocalDirectoryPickerFragment.newInstance(listener)).commit();
    }

    private void closeLocalFolderPicker() {
        Fragment picker = getChildFragmentManager().findFragmentById(R.id.host_picker_container);
        // Removes only the local folder picker, leaving any other fragment in the container alone.
        if (picker instanceof LocalDirectoryPickerFragment) {
            getChildFragmentManager().beginTransaction().remove(picker).commit();
        }
    }

    /** A name typed into a dialog, handed on when it is not blank. */
    private void askName(int title, String name, Consumer<String> onName) {
        EditText field = new EditText(requireContext());
        field.setId(R.id.sftp_name_field);
        field.setText(name);
        new AlertDialog.Builder(requireContext()).setTitle(title).setView(field)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimmed before the check: "  " is dropped, " notes " is passed on as
                    // "notes".
                    String typed = field.getText().toString().trim();
                    if (!typed.isEmpty()) {
                        onName.accept(typed);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the picked local folder and copies the remote file into it. */
    private void copyToLocal(SftpManager source, String sourcePath, String name, Host local) {
        // The copy listener reports to the local folder's alias and passes null, so this download
        // never refreshes the remote listing.
        closeLocalFolderPicker();
        OnLibTermiusSftpSessionActionListener copyListener = copyListener(local.getAlias(), null);
        // A second session on the picked folder serves as destination; the transfer starts only
        // once it connects, writing to "/" followed by the file name in that session.
        sessionFactory.connect(local, 0, new S3TreeNode() {
            @Override
            public void onConnected(SftpManager destination) {
                source.getFileSystemSession().getFileSystemTransport().transferFile(0, sourcePath, name, "/" + name,
                        true, false, source, destination, null, copyListener);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(String message) {
                // A failed connect is shown through the same toast path as a failed copy.
                copyListener.showErrorMessage(message);
            }
        });
    }

    /** Opens the picked local folder, offers its files and copies the one picked into the open remote folder. */
    private void copyFromLocal(Host local) {
        closeLocalFolderPicker();
        // Destination session and folder are captured now, so the copy targets the folder open
        // when the upload was started even if the user moves on.
        SftpManager destination = manager;
        String folder = currentPath;
        OnLibTermiusSftpSessionActionListener copyListener = copyListener(folder, destination);
        sessionFactory.connect(local, 0, new S3TreeNode() {
            @Override
            public void onConnected(SftpManager source) {
                // The local session gets its own action listener so its answers never reach
                // fileListener or change this screen's folder.
                source.setSftpActionListener(new SftpSessionActionListener() {
                    @Override
                    public void onGetHomePathRequestFinished(String path) {
                        // The home path answer only triggers a listing; the path itself is read
                        // back from mCurrentPath.
                        source.ls();
                    }

                    @Override
                    public void onLsRequestFinished(List<FileSystemEntry> list, String error) {
                        List<String> names = new ArrayList<>();
                        for (FileSystemEntry entry : list) {
                            // Folders are left out, so only files can be picked.
                            if (!entry.isDirectory()) {
                                names.add(entry.getPath());
                            }
                        }
                        // A trailing slash is ensured so home plus a name is a full source path,
                        // e.g. "/data" becomes "/data/".
                        String home = source.mCurrentPath.endsWith("/") ? source.mCurrentPath : source.mCurrentPath + "/";
                        // The picker dialog is built through onUiThread, so it is dropped if the
                        // screen has gone meanwhile.
                        onUiThread(() -> new AlertDialog.Builder(requireContext()).setTitle(R.string.sftp_pick_file)
                                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                                    String name = names.get(which);
                                    // Same joining as inCurrent: folder "/srv" and "a.txt" give
                                    // "/srv/a.txt".
                                    String target = folder.endsWith("/") ? folder + name : folder + "/" + name;
                                    // The remote file is opened for writing off the main thread.
                                    new Thread(() -> source.getFileSystemSession().getFileSystemTransport().transferFile(1,
                                            home + name, name, target, true, false, source, destination, NO_PROGRESS, copyListener)).start();
                                }).show());
                    }
                });
                source.requestHomePath();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(String message) {
                copyListener.showErrorMessage(message);
            }
        });
    }

    /** Reports a finished copy to [where]; a copy into [refreshed] lists its folder again. */
    private OnLibTermiusSftpSessionActionListener copyListener(String where, @Nullable SftpManager refreshed) {
        // Both copy directions use this listener; its callbacks may arrive on any thread, so every
        // UI step goes through onUiThread.
        return new OnLibTermiusSftpSessionActionListener() {
            @Override
            public void onFileTransferred(int direction, boolean isLastFile) {
                onUiThread(() -> {
                    Toast.makeText(requireContext(), getString(R.string.sftp_copied, where), Toast.LENGTH_SHORT).show();
                    // Lists again only when the copy's destination is still the open session
                    // instance, so after a switch of host nothing is refreshed; downloads pass
                    // null and never refresh.
                    if (refreshed != null && refreshed == manager) {
                        manager.ls();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // Every error code maps to the same generic message.
                showErrorMessage(getString(R.string.toast_wireless_connecint_failed));
            }

            @Override
            public void showErrorMessage(String message) {
                onUiThread(() -> Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show());
            }
        };
    }

    private void dismissLoading() {
        // The null check makes repeated calls harmless, since each connectListener outcome calls
        // this.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posts to the main thread and runs the action only while the fragment is added and its view
     * was set up; with no activity nothing is posted, so late callbacks are dropped.
     */
    private void onUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (adapter != null && isAdded()) {
                    action.run();
                }
            });
        }
    }

    /** A copy's progress, which this screen doesn't show. */
    private static final SftpProgressMonitor NO_PROGRESS = new SftpProgressMonitor() {
        @Override
        public boolean count(long bytes) {
            // Returning true lets the transfer go on, since false would cancel it.
            return true;
        }

        @Override
        public void end() {
        }
    };

    /**
     * Shared by host and bucket connections; each of its three outcomes dismisses the loading
     * dialog first.
     */
    private final S3TreeNode connectListener = new S3TreeNode() {
        @Override
        public void onConnected(SftpManager connected) {
            onUiThread(() -> {
                dismissLoading();
                // The session becomes current before its listener is set and the home path
                // requested, so the answer, handled by onGetHomePathRequestFinished and then a
                // listing, finds manager set.
                manager = connected;
                folderActions.setVisibility(View.VISIBLE);
                manager.setSftpActionListener(fileListener);
                manager.requestHomePath();
            });
        }

        @Override
        public void onDisconnected() {
            onUiThread(() -> {
                dismissLoading();
                // With manager already null the screen is on the host list, as after Back popped
                // the id, so the id is not popped a second time.
                if (manager != null && !hostIdsStack.isEmpty()) {
                    hostIdsStack.remove(hostIdsStack.size() - 1);
                }
                showHosts();
            });
        }

        @Override
        public void onError(String message) {
            onUiThread(() -> {
                dismissLoading();
                // Pops the id pushed on the click or bucket choice; manager stays unset, so the
                // host list remains.
                if (!hostIdsStack.isEmpty()) {
                    hostIdsStack.remove(hostIdsStack.size() - 1);
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            });
        }
    };

    private final SftpSessionActionListener fileListener = new SftpSessionActionListener() {
        @Override
        public void onGetHomePathRequestFinished(String path) {
            // The home path is handled like any other path answer.
            onGetPathRequestFinished(path);
        }

        @Override
        public void onGetPathRequestFinished(String path) {
            onUiThread(() -> {
                // The path is stored even in host mode, but a listing is asked for only while a
                // session is open.
                currentPath = path;
                pathView.setText(path);
                if (manager != null) {
                    manager.ls();
                }
            });
        }

        @Override
        public void onLsRequestFinished(List<FileSystemEntry> list, String error) {
            onUiThread(() -> {
                // A listing arriving in host mode is ignored so it cannot overwrite the host rows.
                if (manager == null) {
                    return;
                }
                entries.clear();
                entries.addAll(list);
                adapter.clear();
                for (FileSystemEntry entry : list) {
                    // Folders get a trailing slash only in the label, e.g. "docs" shows as
                    // "docs/", while entries keeps the raw name so positions still match.
                    adapter.add(entry.isDirectory() ? entry.getPath() + "/" : entry.getPath());
                }
            });
        }

        @Override
        public void onRenameRequestFinished(String error) {
            onFolderChanged(error);
        }

        @Override
        public void onRmRequestFinished(String error, String path) {
            onFolderChanged(error);
        }

        @Override
        public void onRmDirRequestFinished(String error, String path, Runnable next) {
            onFolderChanged(error);
        }

        @Override
        public void onMkDirRequestFinished(String error) {
            onFolderChanged(error);
        }

        /** A rename, delete or new folder has ended: its error shows, and the folder is listed again. */
        private void onFolderChanged(String error) {
            // A null or empty error counts as success, and the folder is listed again either way.
            if (error != null && !error.isEmpty()) {
                showErrorMessage(error);
            }
            onUiThread(() -> {
                if (manager != null) {
                    manager.ls();
                }
            });
        }

        @Override
        public void showErrorMessage(String message) {
            onUiThread(() -> Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show());
        }
    };

    /** Reloads the host list when it shows the hosts. */
    public void reloadHosts(Long sshConfigId) {
        // Does nothing while a folder is open or before the view exists.
        if (adapter != null && manager == null) {
            showHosts();
        }
    }

    /**
     * Goes back a folder, or leaves the host opened last; true when the screen already shows the
     * hosts, so the activity goes back to the Hosts page.
     */
    public boolean handleBackPressed() {
        // An empty stack means the host list is the top level, so Back is left to the activity.
        if (hostIdsStack.isEmpty()) {
            return true;
        }
        // Inside a host, Back first walks the session's own folder history.
        if (manager != null && manager.hasBackwardHistory()) {
            manager.cdBackward();
            return false;
        }
        // With no history left the host is left: its id is popped and the host list shown, or,
        // when the view is gone, only manager is cleared so onViewCreated shows the hosts later.
        hostIdsStack.remove(hostIdsStack.size() - 1);
        if (adapter != null) {
            showHosts();
        } else {
            manager = null;
        }
        // False tells the activity that Back was consumed here.
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.sftp_title;
    }

    /**
     * An S3 bucket to open as a file system, with the keys and the region it is reached with.
     */
    public static class S3Connection implements Parcelable {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String regionName;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String regionName) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.regionName = regionName;
        }

        /**
         * Reads in the order writeToParcel writes: access key, secret key, bucket name, region;
         * only the bucket's name travels, so a rebuilt Bucket carries just its name.
         */
        protected S3Connection(Parcel in) {
            accessKey = in.readString();
            secretKey = in.readString();
            bucket = new Bucket(in.readString());
            regionName = in.readString();
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public Bucket getBucket() {
            return bucket;
        }

        public String getRegionName() {
            return regionName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accessKey);
            dest.writeString(secretKey);
            dest.writeString(bucket.getName());
            dest.writeString(regionName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<S3Connection> CREATOR = new Creator<S3Connection>() {
            @Override
            public S3Connection createFromParcel(Parcel in) {
                return new S3Connection(in);
            }

            @Override
            public S3Connection[] newArray(int size) {
                return new S3Connection[size];
            }
        };
    }
}
