/*
 * Builds a random 32-character hex name from a UUID with its dashes removed.
 */
package com.quaralia.mobileim.db;

import java.util.UUID;

public class IMUtils {

    /**
     * 唯一文件名(不含扩展名)
     */
    public static String newUniqueName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
