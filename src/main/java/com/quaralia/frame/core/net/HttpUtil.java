package com.quaralia.frame.core.net;

public class HttpUtil extends com.quaralia.frame.core.http.HttpUtil {
}
