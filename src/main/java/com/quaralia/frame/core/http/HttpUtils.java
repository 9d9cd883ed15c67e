package com.quaralia.frame.core.http;

public class HttpUtils extends HttpUtil {
}
