/*
 * Result type for this package. HttpUtils.copy fills it field by field from the parent type.
 */
package com.hy.gametools.utils;

public class CallBackResult extends com.mironia.net.CallBackResult {
}
