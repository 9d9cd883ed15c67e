package com.quaralia.frame.core.utils;

public class PinyinUtils extends PinyinUtil {
}
