/*
 * Exposes the parent toast helper under this package; it adds nothing.
 */
package com.hy.gametools.utils;

public class HY_ToastUtils extends com.mironia.utils.HY_ToastUtils {
}
