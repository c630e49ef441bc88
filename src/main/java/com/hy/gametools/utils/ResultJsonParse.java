/*
 * Narrows the parent parse method's return type to this package's ResponseResultVO.
 */
package com.hy.gametools.utils;

public interface ResultJsonParse extends com.mironia.net.ResultJsonParse {
	@Override
	ResponseResultVO parseJsonByUrl(String json);
}
