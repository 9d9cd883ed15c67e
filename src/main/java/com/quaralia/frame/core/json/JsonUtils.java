package com.quaralia.frame.core.json;

public class JsonUtils extends JsonUtil {
}
