/*
 * Holds one homework entry, a subject name and its homework text, which the adapter renders as
 * HTML; readResponse builds one from each element of the server's home_work array.
 */
package com.solnevik.jps;

public class HomeWorkData {
    String subject_name;
    String home_work;

    public HomeWorkData(String subject_name, String home_work) {
        this.subject_name = subject_name;
        this.home_work = home_work;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getHome_work() {
        return home_work;
    }

    public void setHome_work(String home_work) {
        this.home_work = home_work;
    }
}
