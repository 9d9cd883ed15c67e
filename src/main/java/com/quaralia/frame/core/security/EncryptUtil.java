package com.quaralia.frame.core.security;

public class EncryptUtil extends com.quaralia.frame.core.encrypt.EncryptUtil {
}
