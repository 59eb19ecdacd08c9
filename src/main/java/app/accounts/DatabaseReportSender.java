/*
 * Sends a text report to Sentry as a UTF-8 log file attached to a newly captured
 * DatabaseIntegrityException, so the report travels with that error event rather than as a
 * separate message.
 */
package app.accounts;

import com.server.auditor.ssh.client.database.DatabaseIntegrityException;

import io.sentry.Attachment;
import io.sentry.Hint;
import io.sentry.Sentry;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseReportSender {

    public static final Companion Companion = new Companion(null);

    public final void sendReport(String report) {
        Intrinsics.checkNotNullParameter(report, "report");
        Charset charset = StandardCharsets.UTF_8;
        // Sentry attachments take raw bytes, so the report is encoded as UTF-8 first.
        byte[] bytes = report.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        Attachment attachment = new Attachment(bytes, "database_report_sentry.log");
        // A new exception is built on each call, so each report becomes its own event, with the
        // file passed through the hint.
        Sentry.captureException(new DatabaseIntegrityException(), Hint.withAttachment(attachment));
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
