/*
 * Run states, covering finished outcomes as well as pending and interrupted ones.
 */
package com.draralio.kibbutzrunner.enums;

public enum ResultConstant {
    SUCCESS, FAILURE, NOT_EXECUTED, QUEUED, STOPPED, PAUSED, RUNNING
}
