package com.quaralia.frame.core.sort;

public class FileOpenUtil extends FileOpener {
}
