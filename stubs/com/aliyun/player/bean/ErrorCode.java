/*
 * Stand-in for the Aliyun player SDK, which no registry serves: what went wrong.
 */
package com.aliyun.player.bean;

public enum ErrorCode {ERROR_UNKNOWN}
