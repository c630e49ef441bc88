package com.mironia.manager;

import com.hy.gametools.start.CheckAfter;

/**
 * Marker subtype of CheckAfter with no added methods; ZalleRen_Logout takes this type, while
 * ZalleRen_CheckToken takes CheckAfter directly.
 */
public interface ZalleRen_CheckAfter<T> extends CheckAfter<T> {
}
