/*
 * Exposes the parent logger under this package; it adds nothing.
 */
package com.hy.gametools.utils;

public class HY_Log extends com.mironia.utils.HY_Log {
}
