package com.hy.gametools.utils;

public interface ResultJsonParse extends com.mironia.net.ResultJsonParse {
	@Override
	ResponseResultVO parseJesonByUrl(String json);
}
