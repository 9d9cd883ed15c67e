package com.quaralia.frame.core.db.config;

/**
 * 同 {@link com.quaralia.frame.core.storage.config.ConfigStore}
 */
public class ConfigStore extends com.quaralia.frame.core.storage.config.ConfigStore {
}
