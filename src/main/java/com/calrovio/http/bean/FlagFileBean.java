/*
 * Plain mutable data holder with getters and setters and no logic: two user flags plus a list of
 * per-date usage records. Nothing is validated; userActions stays null until set, and every getter
 * returns the stored reference as is.
 */
package com.calrovio.http.bean;

import java.util.Date;
import java.util.List;

public class FlagFileBean {
    /**
     * One usage record: a date, a count of channel changes and a usage time, defaulting to null or
     * zero until set.
     */
    public static class UserActionBean {
        private Date date;
        private int changeChannelNum;
        private long useTime;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getChangeChannelNum() {
            return changeChannelNum;
        }

        public void setChangeChannelNum(int changeChannelNum) {
            this.changeChannelNum = changeChannelNum;
        }

        public long getUseTime() {
            return useTime;
        }

        public void setUseTime(long useTime) {
            this.useTime = useTime;
        }
    }

    private boolean realUser;
    private boolean singInUnlock;
    private List<UserActionBean> userActions;

    public boolean isRealUser() {
        return realUser;
    }

    public void setRealUser(boolean realUser) {
        this.realUser = realUser;
    }

    public boolean isSingInUnlock() {
        return singInUnlock;
    }

    public void setSingInUnlock(boolean singInUnlock) {
        this.singInUnlock = singInUnlock;
    }

    public List<UserActionBean> getUserActions() {
        return userActions;
    }

    public void setUserActions(List<UserActionBean> userActions) {
        this.userActions = userActions;
    }
}
