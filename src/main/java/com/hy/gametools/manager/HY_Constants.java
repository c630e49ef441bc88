/*
 * Gives every constant of com.mironia.utils.HY_Constants a name in this package; it adds nothing
 * of its own.
 */
package com.hy.gametools.manager;

public class HY_Constants extends com.mironia.utils.HY_Constants {
}
