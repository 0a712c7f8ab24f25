/*
 * Sends each ACRA crash report by starting a mail app with the report's text as the body.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA's sender: hands the crash report to the user's mail app, addressed to support.
 */
public final class ErrorReportSender implements ReportSender {
    private final Context context;

    public ErrorReportSender(Context context) {
        this.context = context;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@appmaker.example?subject=TWRP Manager (Root) crash report"));
        intent.putExtra(Intent.EXTRA_TEXT, report.toString());
        // Needed because the context may not be an activity, and Android requires this flag to
        // start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // With no app able to handle the mailto intent, the failure reaches ACRA as its own
            // sender exception.
            throw new ReportSenderException("No mail app to send the crash report", e);
        }
    }
}
