/*
 * Flattens a job summary into printable strings and tag maps for rows of a job listing; unlike the
 * full job display it makes no service calls and lists no packages, devices or appliances.
 */
package com.oracle.pic.rhino.cli.model;

import com.oracle.pic.rhino.model.TransferJobSummary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TransferJobSummaryDisplay {
    public String ID;
    public String Name;
    public String Label;
    public String BucketName;
    public String CreationDate;
    public String Status;
    public Map<String, String> FreeformTags;
    public Map<String, Map<String, Object>> DefinedTags;

    public TransferJobSummaryDisplay(TransferJobSummary summary) {
        this.ID = summary.getId();
        this.BucketName = summary.getUploadBucketName();
        this.Name = summary.getDisplayName();
        this.Label = summary.getLabel();
        this.Status = summary.getLifecycleState().getValue();
        this.FreeformTags = summary.getFreeformTags();
        this.DefinedTags = summary.getDefinedTags();
        this.CreationDate = formatDate(summary.getCreationTime());
    }

    /**
     * Uses the same pattern, locale and default time zone as the full job display, so dates match
     * between the list and detail views.
     */
    private static String formatDate(Date date) {
        Locale currentLocale = new Locale("en", "US");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", currentLocale);
        return dateFormat.format(date);
    }
}
