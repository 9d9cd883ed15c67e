package com.quaralia.frame.core.utils;

public class JsonUtil extends com.quaralia.frame.core.json.JsonUtil {
}
