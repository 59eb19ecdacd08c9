/*
 * Caches per-team avatar images as files named by team id, in a subdirectory of the app cache
 * directory. Every path is resolved through avatarDirectory, which creates the folder when it is
 * absent, so lookup, saving and clearing all agree on one location. Saving writes only when no
 * file exists yet for that team.
 */
package app.sync2;

import android.net.Uri;

import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.logging.ErrorLogger;
import io.sentry.instrumentation.file.SentryFileOutputStream;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.Nullable;

/** @noinspection unused, RedundantSuppression*/
public final class AvatarCache {

    private File avatarFile(int teamId) {
        String fileName = avatarFileName(teamId);
        File dir = avatarDirectory();
        return new File(dir, fileName);
    }

    /**
     * Team 42 maps to "42.jpg". The extension is fixed, whatever bytes are stored.
     */
    private String avatarFileName(int teamId) {
        return teamId + ".jpg";
    }

    private File avatarDirectory() {
        File cacheDir = TermiusApplication.B().getCacheDir();
        File avatarDir = new File(cacheDir, "termius_team_avatars");
        if (!avatarDir.exists()) {
            avatarDir.mkdir();
        }
        return avatarDir;
    }

    /**
     * Deletes only the direct entries of the folder. If listFiles yields null because the folder
     * cannot be listed, nothing is deleted.
     */
    public final void clearAvatars() {
        File[] avatarFiles = avatarDirectory().listFiles();
        if (avatarFiles != null) {
            for (File avatarFile : avatarFiles) {
                avatarFile.delete();
            }
        }
    }

    public boolean hasAvatar(int teamId) {
        return avatarFile(teamId).exists();
    }

    public Uri getAvatarUri(int teamId) {
        File f = avatarFile(teamId);
        return (f.exists()) ? Uri.fromFile(f) : null;
    }

    /**
     * Unlike getAvatarUri, this treats a zero-length file as absent.
     */
    public Uri getNonEmptyAvatarUri(int teamId) {
        File f = avatarFile(teamId);
        return (f.exists() && f.length() > 0) ? Uri.fromFile(f) : null;
    }

    /**
     * Returns null when the file already exists, when inputData is null (the empty new file stays
     * in place), or on a logged IOException. Only a freshly created and fully written file yields
     * a Uri.
     */
    public Uri saveAvatar(int teamId, @Nullable byte[] inputData) {
        File file = avatarFile(teamId);
        try {
            if (file.createNewFile()) {
                if (inputData != null) {
                    FileOutputStream stream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                    boolean written = false;
                    try {
                        stream.write(inputData);
                        stream.flush();
                        stream.close();
                        written = true;
                    } finally {
                        // If write or flush threw, the partial file is removed so that a later
                        // save can create it again.
                        if (!written) {
                            file.delete();
                            stream.close();
                        }
                    }
                    return Uri.fromFile(file);
                }
                return null;
            }
        } catch (IOException e) {
            ErrorLogger.INSTANCE.logException(e);
        }
        return null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion companion = new Companion(null);
}
