package com.quaralia.frame.core.utils;

public class FileUtil extends com.quaralia.frame.core.sort.FileUtil {
}
