package com.yc.framework.api;

/**
 * Stand-in for the J2ME-on-Android framework's listener type (com.yc.framework.api), which is not
 * available. A marker: the framework's registry keeps its listeners and calls none of them here.
 */
public interface CoreListener {
}
