package com.quaralia.frame.core.controls;

public interface SegmentListener extends SegActionListener {
}
