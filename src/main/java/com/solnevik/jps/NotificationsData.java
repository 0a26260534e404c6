package com.solnevik.jps;

/**
 * One entry of get_notifications: its title, description and date, shown as sent.
 */
public class NotificationsData {
    String notification_title;
    String notification_description;
    String notification_date;

    /**
     * Values are kept as received from "title", "description" and "date"; the date is not parsed.
     */
    public NotificationsData(String notification_title, String notification_description, String notification_date) {
        this.notification_title = notification_title;
        this.notification_description = notification_description;
        this.notification_date = notification_date;
    }

    public String getNotification_title() {
        return notification_title;
    }
}
