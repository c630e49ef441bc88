package com.hy.gametools.utils;

public class HyLog extends com.mironia.utils.HY_Log {
}
