/*
 * Holds the fields of one lock key, with a copy constructor and an admin check that looks only at
 * the user type.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

/**
 * An electronic key to a TTLock lock (the lock SDK's key fields). Dates are epoch milliseconds.
 */
public class KeyData implements Serializable {
    /**
     * isAdmin compares userType with this exact string.
     */
    public static final String USER_TYPE_ADMIN = "110301";

    public String lockName;
    public String lockMac;
    public int openId;
    public LockVersion lockVersion;
    public String adminPwd;
    public String lockKey;
    public int lockFlagPos;
    public String aesKeyStr;
    public long timezoneRawOffset;
    public long startDate;
    public long endDate;
    public String userType;

    public static class LockVersion implements Serializable {
        public int protocolType;
        public int protocolVersion;
        public int scene;
        public int groupId;
        public int orgId;

        /**
         * The lock version as the lock SDK takes it.
         */
        public String toJson() {
            // Builds a new Gson instance on each call and serializes the five int fields of this
            // version.
            return new com.google.gson.Gson().toJson(this);
        }
    }

    public KeyData() {
    }

    /**
     * Shallow copy: lockVersion stays shared with other, so changing its fields changes both keys;
     * other must not be null.
     */
    public KeyData(KeyData other) {
        lockName = other.lockName;
        lockMac = other.lockMac;
        openId = other.openId;
        lockVersion = other.lockVersion;
        adminPwd = other.adminPwd;
        lockKey = other.lockKey;
        lockFlagPos = other.lockFlagPos;
        aesKeyStr = other.aesKeyStr;
        timezoneRawOffset = other.timezoneRawOffset;
        startDate = other.startDate;
        endDate = other.endDate;
        userType = other.userType;
    }

    public boolean isAdmin() {
        // Calling equals on the constant keeps a null userType from throwing; null gives false.
        return USER_TYPE_ADMIN.equals(userType);
    }
}
