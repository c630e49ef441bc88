/*
 * Exposes the parent progress helper under this package; it adds nothing.
 */
package com.hy.gametools.utils;

public class ProgressUtil extends com.mironia.utils.HY_ProgressUtil {
}
