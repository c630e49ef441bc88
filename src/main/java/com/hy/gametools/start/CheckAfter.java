/*
 * Two-way result of a check: a typed success value, or a message plus the caught exception if
 * there was one.
 */
package com.hy.gametools.start;

public interface CheckAfter<T> {
	void afterSuccess(T t);

	void afterFailed(String msg, Exception e);
}
