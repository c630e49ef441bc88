package com.mironia.net;

public interface ResultJsonParse {
	ResponseResultVO parseJesonByUrl(String json);
}
