package com.quaralia.frame.core.controls;

public interface SegLinstener extends SegActionListener {
}
