/*
 * Builds the HTML-formatted hotline texts that the UI shows from a HotlineDynamic model, and keeps
 * a small app-private log of support ticket ids. getShortServiceText produces a compact summary
 * from the first phone's first availability entry, and getServiceText produces the full listing
 * with mailto links, phone numbers, opening times, an FAQ link and cost footnotes.
 * appendTicketCodeToLogFile writes ticket ids to the file that getServiceText later reads, so the
 * newest logged id can go into each prefilled support e-mail body. Both text builders assemble an
 * HTML string first and convert it with Html.fromHtml as the final step.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.Supportiety;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class HotlineUtils {

    /**
     * File name shared by the writer appendTicketCodeToLogFile and the reader in getServiceText,
     * so both resolve to the same file in the app's private files directory.
     */
    private static String LOG_TICKET_CODE_TXT = "lastCrashes.txt";

    /**
     * Convenience overload for the detail view: it appends the "by phone and e-mail" line and uses
     * the long day names from ui.formatDay rather than the menu abbreviations.
     */
    public static Spanned getShortServiceText(UIController ui, HotlineDynamic h) {
        return getShortServiceText(ui, h, true, false);
    }

    /**
     * Only the first phone's first availability entry is examined, and getPhones() must not be
     * null because its size is read directly. If there is no phone, no availability or no period,
     * neither branch runs and the result is an empty Spanned.
     */
    public static Spanned getShortServiceText(UIController ui, HotlineDynamic h, boolean lNewLineandBy, boolean lIsMenu) {
        Context ctx = ui.getContext();
        StringBuilder sb = new StringBuilder();
        // if there is only one timeslot...
        if (h.getPhones().size() > 0 && h.getPhones().get(0).getHotlineAvailabilities().size() > 0 && h.getPhones().get(0).getHotlineAvailabilities().get(0).getAvailabilityPeriodList().size() == 1) {
            // This branch is entered only when the list holds exactly one period, so the loop body
            // runs once.
            for (HotlineAvailabilityPeriod t : h.getPhones().get(0).getHotlineAvailabilities().get(0).getAvailabilityPeriodList()) {
                Integer lFrom = t.getDayFrom();
                Integer lUntil = t.getDayTo();
                if (!lIsMenu) {
                    String dayFrom = ui.formatDay(lFrom);
                    String dayTo = ui.formatDay(lUntil);
                    if (lFrom.intValue() == lUntil.intValue()) {
                        // When the period starts and ends on the same day, the single-day resource
                        // is used; for example, 2 to 2 gives one day name instead of a range.
                        sb.append(ctx.getString(R.string.hotline_detail_interval_day, dayFrom));
                    } else {
                        sb.append(ctx.getString(R.string.hotline_detail_interval_days, dayFrom, dayTo));
                    }
                    sb.append("<br/>");
                } else {
                    // shift to Calendar's day-of-week numbering and wrap into 1..7
                    lFrom = lFrom + 1;
                    // Wraps the value into Calendar's 1..7 range. For example, 6 becomes 7
                    // (Calendar.SATURDAY), and 7 becomes 8 and then 1 (Calendar.SUNDAY).
                    while (lFrom > 7) {
                        lFrom = lFrom - 7;
                    }
                    lUntil = lUntil + 1;
                    while (lUntil > 7) {
                        lUntil = lUntil - 7;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("EE");
                    Calendar c = Calendar.getInstance();
                    // Steps forward from today one day at a time until the weekday matches, so
                    // that "EE" formats the locale's abbreviated name for that weekday.
                    while (c.get(Calendar.DAY_OF_WEEK) != lFrom) {
                        c.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    String lWeekDayFrom = sdf.format(c.getTime());
                    // Continues forward from the start day, so the end day is found on or after it
                    // within the same week walk.
                    while (c.get(Calendar.DAY_OF_WEEK) != lUntil) {
                        c.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    String lWeekDayTo = sdf.format(c.getTime());
                    sb.append(String.format("%s - %s ", lWeekDayFrom, lWeekDayTo));
                }
                String lFrom1 = ui.formatClockTime(t.getTimeFrom());
                String lUntil1 = ui.formatClockTime(t.getTimeTo());
                // The third format argument is passed as an empty string, so the resource's
                // trailing placeholder stays blank here.
                sb.append(ctx.getString(R.string.hotline_detail_interval_times, lFrom1, lUntil1, ""));
                sb.append("<br/>");
            }
            if (lNewLineandBy) {
                sb.append(ctx.getString(R.string.hotline_by_phone_and_email));
            }
        } else if (h.getPhones().size() > 0 && h.getPhones().get(0).getHotlineAvailabilities().size() > 0 && h.getPhones().get(0).getHotlineAvailabilities().get(0).getAvailabilityPeriodList().size() > 0) {
            List<HotlineAvailabilityPeriod> lPeriodList = h.getPhones().get(0).getHotlineAvailabilities().get(0).getAvailabilityPeriodList();
            Set<Integer> lWeekDays = new HashSet<Integer>();
            for (HotlineAvailabilityPeriod p : lPeriodList) {
                // Min and max let a period stored end-first still count. A period from 5 to 1
                // therefore adds days 1 through 5, not a wrap-around range.
                int lMin = Math.min(p.getDayFrom(), p.getDayTo());
                int lMax = Math.max(p.getDayFrom(), p.getDayTo());
                for (int i = lMin; i <= lMax; i++) {
                    lWeekDays.add(i);
                }
            }

            // Days are collected in a set, so overlaps count once. For example, periods 1–5 and
            // 4–6 give {1..6}, so lDays is 6 and the plural resource reads "6 days per week".
            int lDays = lWeekDays.size();
            if (lDays > 0) {
                sb.append(ctx.getResources().getQuantityString(R.plurals.x_days_per_week, lDays, lDays));
                if (!lIsMenu) {
                    sb.append("<br/>");
                } else {
                    sb.append(" ");
                }
            }
            boolean lEmail = (h.getEmails() != null && h.getEmails().size() > 0) ? true : false;
            boolean lPhone = (h.getPhones() != null && h.getPhones().size() > 0) ? true : false;
            if (lNewLineandBy) {
                if (lEmail && lPhone) {
                    sb.append(ctx.getString(R.string.hotline_by_phone_and_email));
                } else if (lEmail) {
                    sb.append(ctx.getString(R.string.hotline_by_email));
                } else if (lPhone) {
                    sb.append(ctx.getString(R.string.hotline_by_phone));
                }
            }
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Lists e-mail links first when any exist, then each phone with its opening periods, then the
     * FAQ link, and finally all cost footnotes. Footnotes are gathered in a separate builder so
     * they can be placed at the very end.
     */
    public static Spanned getServiceText(UIController ui, HotlineDynamic h) {
        Context ctx = ui.getContext();
        String linkfaq = h.getLinkCustomerService();
        StringBuilder sb = new StringBuilder();
        StringBuilder disclaimer = new StringBuilder();

        int lNumberTextResId;
        if (!isEmailEmpty(h)) {
            // The wording of the phone line depends on whether e-mail links were printed above it,
            // which is why this resource id is chosen before the phone loop.
            lNumberTextResId = R.string.hotline_detail_number_also;

            String lMailtoList = "";
            boolean lFirst = true;
            for (HotlineEmailDynamic m : h.getEmails()) {
                String lAddressCorrected;
                String lAddressWithoutQueryPart;
                lAddressCorrected = m.getAddress();
                String[] splitAddress = lAddressCorrected.split("\\?");
                // Keeps only the part before any "?" as the visible link text, while the full
                // address is passed as the first resource argument.
                lAddressWithoutQueryPart = splitAddress[0];

                String result = ctx.getString(R.string.hotline_detail_mailto, lAddressCorrected, lAddressWithoutQueryPart);
                String appname = AppLibSpecificsFactory.getAppSpecifics().getAppName(ctx);
                String appversion = AppLibSpecificsFactory.getAppSpecifics().getVersionName();
                String appbuild = "";
                try {
                    // Falls back to an empty build number if the package lookup fails; the failure
                    // is only logged.
                    appbuild = String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    LoggerFactory.getLogger(HotlineUtils.class).error("Package not found", e);
                }
                String osmanufacturer = Build.MANUFACTURER + " " + Build.MODEL;
                String osversion = "Android " + Build.VERSION.RELEASE;
                String lCrashCode = null;
                try {
                    // Reads the whole log and keeps only its last line as the crash code. A
                    // missing file is expected before any ticket has been logged and leaves the
                    // code null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ctx.openFileInput(LOG_TICKET_CODE_TXT)));
                    String line = null;
                    List<String> lines = new ArrayList<String>();
                    while ((line = bufferedReader.readLine()) != null) {
                        lines.add(line);
                    }
                    bufferedReader.close();
                    if (!lines.isEmpty()) {
                        lCrashCode = lines.get(lines.size() - 1);
                    }
                } catch (FileNotFoundException e) {
                    // ok, no crash code logged yet
                } catch (IOException e) {
                    LoggerFactory.getLogger(HotlineUtils.class).error("error by reader file", e);
                }

                // %0D%0A is a URL-encoded CRLF. The body lists the app name, then the version and
                // build, the OS version, the manufacturer and model, an optional crash code, and a
                // separator line.
                String mailtoText = "?subject=" + String.format(ctx.getString(R.string.hotline_email_subject), appname) + "&body=" + appname +
                        "%0D%0A" + appversion + " " + appbuild + "%0D%0A" +
                        osversion + "%0D%0A" + osmanufacturer + "%0D%0A";
                if (lCrashCode != null) {
                    mailtoText += "Last Crash Code: " + lCrashCode + "%0D%0A";
                }
                mailtoText += "===============%0D%0A%0D%0A";
                // Inserts the subject and body query just before the last apostrophe of the
                // formatted resource. This relies on the resource containing at least one
                // apostrophe after the link target.
                int lQuoteIndex = result.lastIndexOf("'");
                String[] parts = new String[]{result.substring(0, lQuoteIndex), result.substring(lQuoteIndex)};
                String mailto = parts[0] + mailtoText + parts[1];
                if (lFirst) {
                    lMailtoList += mailto;
                    lFirst = false;
                } else {
                    // Links after the first are separated by a comma and a line break.
                    lMailtoList += ",<br/>" + mailto;
                }
            }
            sb.append(ctx.getString(R.string.hotline_detail_mailto_teaser));
            sb.append("<br/>");
            sb.append(lMailtoList);
            sb.append("<br/>");
            sb.append("<br/>");
        } else {
            lNumberTextResId = R.string.hotline_detail_number_only;
        }
        for (HotlinePhoneDynamic p : h.getPhones()) {
            String lCostDisclaimerText = getCostDisclaimerText(ctx, p);

            // skip entries without a number
            if (p.getNumber() == null) {
                continue;
            }
            // The first argument removes slashes and spaces for the dialable form; for example,
            // "12 / 34 56" becomes "123456". The second argument keeps the number as written for
            // display.
            sb.append(ctx.getString(lNumberTextResId, p.getNumber().replace("/", "").replace(" ", ""), p.getNumber()));

            if (lCostDisclaimerText.length() > 0) {
                // The asterisk ties this number to its footnote, which is appended to the
                // disclaimer builder just below.
                sb.append("*");
            }

            sb.append("<br/>");

            if (lCostDisclaimerText.length() > 0) {
                disclaimer.append("<br/><br/>*<small>");
                disclaimer.append(lCostDisclaimerText);
                disclaimer.append("</small>");
            }

            sb.append("<br/>");

            // Unlike the short text, every availability entry and every period of each phone is
            // listed here.
            for (HotlineAvailability a : p.getHotlineAvailabilities()) {
                for (HotlineAvailabilityPeriod t : a.getAvailabilityPeriodList()) {
                    Integer lFrom = t.getDayFrom();
                    Integer lUntil = t.getDayTo();
                    String dayFrom = ui.formatDay(lFrom);
                    String dayTo = ui.formatDay(lUntil);
                    if (lFrom.intValue() == lUntil.intValue()) {
                        sb.append(ctx.getString(R.string.hotline_detail_interval_day, dayFrom));
                    } else {
                        sb.append(ctx.getString(R.string.hotline_detail_interval_days, dayFrom, dayTo));
                    }

                    String lFrom1 = ui.formatClockTime(t.getTimeFrom());
                    String lUntil1 = ui.formatClockTime(t.getTimeTo());
                    sb.append(" ");
                    sb.append(ctx.getString(R.string.hotline_detail_interval_times, lFrom1, lUntil1, ""));
                    sb.append("<br/>");
                }
            }

        }
        // The FAQ link goes after all phone entries but before the footnotes.
        if (linkfaq != null) {
            sb.append("<br/>");
            sb.append(ctx.getString(R.string.hotline_detail_link_faq, linkfaq));
        }
        if (disclaimer.toString().length() > 0) {
            sb.append(disclaimer);
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Only the first e-mail entry is checked, so a list whose first address is an empty string
     * counts as having no e-mail.
     */
    private static boolean isEmailEmpty(HotlineDynamic hl) {
        if (hl.getEmails() == null || hl.getEmails().size() == 0 || hl.getEmails().get(0).getAddress().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first cost entry decides the footnote. An empty list or a null type gives "", which
     * getServiceText treats as "no asterisk, no footnote".
     */
    private static String getCostDisclaimerText(Context ctx, HotlinePhoneDynamic p) {
        if (p.getHotlineCostsDynamicList().isEmpty() || p.getHotlineCostsDynamicList().get(0).getDisclaimerType() == null) {
            return "";
        }

        HotlineCostsDynamic c = p.getHotlineCostsDynamicList().get(0);
        switch (c.getDisclaimerType()) {
            case COMMON: {
                return ctx.getString(R.string.hotline_costdisclaimer_all_national_rate);
            }
            case MOBILE_VARYING: {
                // The landline cost string is formatted into this text, so MOBILE_VARYING entries
                // need landline costs set.
                return ctx.getString(R.string.hotline_costdisclaimer_landline_x_mobile_varying, c.getLandlineCosts().getCostString(ctx));
            }
            case LANDLINE_FREE: {
                return ctx.getString(R.string.hotline_costdisclaimer_landline_free);
            }
            case ALL_NATIONAL_RATE: {
                return "TODO";
            }
        }
        // Any disclaimer type not matched by a case above falls through the switch to this
        // exception.
        throw new RuntimeException("unkown disclaimer: " + p.getHotlineCostsDynamicList().get(0).getDisclaimerType());
    }

    private static String getAvailabilityDisclaimerText(Context ctx, HotlineAvailability availability) {
        if (availability.getDisclaimerType() == null) {
            return "";
        }

        switch (availability.getDisclaimerType()) {
            case EXCLUDE_BANK_HOLIDAYS: {
                return "TODO";
            }
            case EXTENDED_XMAS: {
                return "TODO";
            }
        }

        throw new RuntimeException("unkown disclaimer: " + availability.getDisclaimerType());
    }

    /**
     * Saves the ticket code in a log file from which the last code is read when composing the support e-mail.
     *
     * @param t   ticket the code is taken from
     * @param ctx
     */
    public static void appendTicketCodeToLogFile(Supportiety.Ticket t, Context ctx) {
        // Targets the same private files directory that openFileInput and openFileOutput use, so
        // the existence check and the write refer to one file.
        File f = new File(ctx.getFilesDir(), LOG_TICKET_CODE_TXT);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(ctx.openFileOutput(LOG_TICKET_CODE_TXT, Context.MODE_PRIVATE)));
            // Each id is written followed by a newline, which keeps it as its own line for the
            // line-based reader in getServiceText.
            bufferedWriter.append(t.getId()).append("\n");
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            // I/O failures are printed and not rethrown, so callers never learn that a ticket id
            // was not stored.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
