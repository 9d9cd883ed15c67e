package com.quaralia.frame.core.controls;

public interface SegmentActionListener extends SegActionListener {
}
