package com.quaralia.frame.core.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Puts directories before files. Within each group, names are compared with String.compareTo,
 * which is case-sensitive char-code order.
 */
class FileNameComparator implements Comparator{

	public int compare(Object f1, Object f2) {
		File file1 = (File)f1;
		File file2 = (File)f2;
		return compareFiles(file1, file2);
	}
	
	public int compareFiles(File file1, File file2) {
		int rel = 0;
		
		if (file1.isDirectory() && file2.isFile()) {
			rel = -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			rel = 1;
		} else
			rel = file1.getName().compareTo(file2.getName());
		
		return rel;
	}

}
