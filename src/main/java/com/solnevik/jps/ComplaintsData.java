package com.solnevik.jps;

/**
 * One row of the complaints list: comp_no carries HTML markup, reply is "" until answered.
 */
public class ComplaintsData {
    String comp_no;
    String complaint;
    String reply;

    /**
     * Stored as given. ComplaintsAdapter passes comp_no through Html.fromHtml.
     */
    public ComplaintsData(String comp_no, String complaint, String reply) {
        this.comp_no = comp_no;
        this.complaint = complaint;
        this.reply = reply;
    }
}
