/*
 * A two-level wrapper whose outer and inner keys are both notifications. The list is
 * getNotifications().getNotifications(), and it is null when either level is absent.
 */
package com.brisalin.client.model.notification;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notifications extends CommonResponse {

    @SerializedName("notifications")
    private Notifications_ notifications;

    public Notifications_ getNotifications() {
        return notifications;
    }

    public static class Notifications_ {
        @SerializedName("notifications")
        private List<Notification> notifications;

        public List<Notification> getNotifications() {
            return notifications;
        }
    }
}
