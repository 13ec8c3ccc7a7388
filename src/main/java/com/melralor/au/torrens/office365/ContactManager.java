/*
 * Keeps one process-wide store of the addresses picked as To, Cc and Bcc recipients, one list per
 * type, chosen by the TO_TYPE, CC_TYPE and BCC_TYPE codes. Adapters and fragments add, remove and
 * test addresses through the single instance. getRecipients turns a list back into comma-separated
 * text, and clear empties all three lists.
 */
package com.melralor.au.torrens.office365;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    public static final int TO_TYPE = 0;
    public static final int CC_TYPE = 1;
    public static final int BCC_TYPE = 2;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ContactManager INSTANCE = new ContactManager();

    private List<String> toRecipients;
    private List<String> ccRecipients;
    private List<String> bccRecipients;

    private ContactManager() {
        toRecipients = new ArrayList<>();
        ccRecipients = new ArrayList<>();
        bccRecipients = new ArrayList<>();
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }


    /**
     * Keeps each list free of duplicates by exact string match; an unknown type is ignored.
     */
    public void addRecipient(String email, int type) {
        switch (type) {
            case TO_TYPE:
                if (!toRecipients.contains(email)) {
                    toRecipients.add(email);
                }
                break;
            case CC_TYPE:
                if (!ccRecipients.contains(email)) {
                    ccRecipients.add(email);
                }
                break;
            case BCC_TYPE:
                if (!bccRecipients.contains(email)) {
                    bccRecipients.add(email);
                }
                break;
        }
    }

    /**
     * Removes the first equal string; an absent address or an unknown type changes nothing.
     */
    public void removeRecipient(String email, int type) {
        switch (type) {
            case TO_TYPE:
                toRecipients.remove(email);
                break;
            case CC_TYPE:
                ccRecipients.remove(email);
                break;
            case BCC_TYPE:
                bccRecipients.remove(email);
                break;
        }
    }

    /**
     * Matching is exact and case-sensitive, as in addRecipient, so "A@x" and "a@x" count as
     * different recipients.
     */
    public boolean recipientExists(String email, int type) {
        switch (type) {
            case TO_TYPE:
                return toRecipients.contains(email);
            case CC_TYPE:
                return ccRecipients.contains(email);
            case BCC_TYPE:
                return bccRecipients.contains(email);
        }
        return false;
    }

    /**
     * Puts a comma after every address, so ["a","b"] gives "a,b,", and an empty list or an unknown
     * type gives "".
     */
    public String getRecipients(int type) {

        StringBuilder builder = new StringBuilder();
        List<String> list = new ArrayList<>();

        switch (type) {
            case TO_TYPE:
                list = toRecipients;
                break;
            case CC_TYPE:
                list = ccRecipients;
                break;
            case BCC_TYPE:
                list = bccRecipients;
                break;
        }

        for (String item : list) {
            builder.append(item).append(",");
        }

        return builder.toString();
    }

    public void clear() {
        toRecipients.clear();
        ccRecipients.clear();
        bccRecipients.clear();
    }
}
