/*
 * A second name for the parent toast helper; it adds nothing.
 */
package com.hy.gametools.utils;

public class ToastUtils extends com.mironia.utils.HY_ToastUtils {
}
