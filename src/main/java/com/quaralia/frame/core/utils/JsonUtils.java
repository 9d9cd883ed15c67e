package com.quaralia.frame.core.utils;

public class JsonUtils extends com.quaralia.frame.core.json.JsonUtil {
}
