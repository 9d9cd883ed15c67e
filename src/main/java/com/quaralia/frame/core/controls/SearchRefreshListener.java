package com.quaralia.frame.core.controls;

public interface SearchRefreshListener extends SegActionListener {
}
