// Stand-in for the TTLock BLE lock SDK (Error): the outcome a lock reports for a command.
package com.ttlock.bl.sdk.entity;

public enum Error {
    SUCCESS,
    LOCK_NO_PERMISSION,
    LOCK_USER_TIME_EXPIRED,
    LOCK_CONNECT_FAIL
}
