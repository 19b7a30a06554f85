package com.pelrilin.zeens.data.model;

import com.pelrilin.zeens.data.bean.UserNotification;

/**
 * Cette classe sert à créer une row dans une grid quand on la réutilise pour plusieurs usages
 */
public class UserNotificationAdapterDataSourceRow {

    /**
     * Wraps one notification so it can sit as a row in a grid reused for several purposes.
     */
    private UserNotification userNotification;


    public UserNotificationAdapterDataSourceRow(UserNotification _userNotification) {
        this.userNotification = _userNotification;
    }

    public UserNotification getUserNotification() {
        return userNotification;
    }


}
