package com.quaralia.frame.core.sort;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Orders File objects according to sortType. Since sortType is 0, compare takes the default
 * branch: directories first.
 */
public class FileSorter implements Comparator{
	private int sortType = 0;
	public int compare(Object f1, Object f2) {
		File file1 = (File)f1;
		File file2 = (File)f2;
		return compareFiles(file1, file2);
	}
	
	public int compareFiles(File file1, File file2) {
		int rel = 0;
		// 1 and 2 sort by modified time, newest or oldest first. 3 and 4 sort by size, largest or
		// smallest first. Other values, including 0, put directories first and then sort by name.
		switch (sortType) {
		case 1:
			rel = compareByModifiedDesc(file1, file2);
			break;
		case 2:
			rel = compareByModifiedAsc(file1, file2);
			break;
		case 3:
			rel = compareBySizeDesc(file1, file2);
			break;
		case 4:
			rel = compareBySizeAsc(file1, file2);
			break;
		case 5:
			rel = compareByName(file1, file2);
		case 7:
			rel = compareDirsFirst(file1, file2);
			break;
		default:
			rel = compareDirsFirst(file1, file2);
			break;
		}
		return rel;
	}
	
	/**
	 * Collator for Locale.CHINA orders names by Chinese collation rules rather than raw char
	 * codes. A new instance is made for every comparison.
	 */
	private int compareByName(File file1, File file2) {
		Collator cmp = Collator.getInstance(Locale.CHINA);
		return cmp.compare(file1.getName(), file2.getName());
	}
	
	private int compareDirsFirst(File file1, File file2) {
		int rel = 0;
		
		if (file1.isDirectory() && file2.isFile()) {
			rel = -1;
		} else if (file1.isDirectory() && file2.isDirectory()) {
			rel = compareByName(file1, file2);
		} else if (file1.isFile() && file2.isDirectory()) {
			rel = 1;
		} else {
			rel = compareByName(file1, file2);
		}
		
		return rel;
	}
	
	/**
	 * Directories come ahead of files and compare equal to each other. Files are ordered by
	 * length.
	 */
	private int compareBySizeAsc(File file1, File file2){
		int rel = 0;
		
		if (file1.isDirectory() && file2.isDirectory()) {
			rel = 0;
		} else if (file1.isDirectory() && file2.isFile()) {
			rel = -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			rel = 1;
		} else {
			long v1 = file1.length();
			long v2 = file2.length();
			if (v1 == v2)
				rel = 0;
			else if (v1 > v2)
				rel = 1;
			else
				rel = -1;
		}
		
		return rel;
	}
	
	/**
	 * Only files are ordered largest first; directories still come ahead of files.
	 */
	private int compareBySizeDesc(File file1, File file2){
		int rel = 0;
		
		if (file1.isDirectory() && file2.isDirectory()) {
			rel = 0;
		} else if (file1.isDirectory() && file2.isFile()) {
			rel = -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			rel = 1;
		} else {
			long v1 = file1.length();
			long v2 = file2.length();
			if (v1 == v2)
				rel = 0;
			else if (v1 > v2)
				rel = -1;
			else
				rel = 1;
		}
		return rel;
	}
	
	/**
	 * Compares timestamps in milliseconds. A file that does not exist reports 0, so it sorts
	 * first.
	 */
	private int compareByModifiedAsc(File file1, File file2){
		int rel = 0;
		
		long v1 = file1.lastModified();
		long v2 = file2.lastModified();
		
		if (v1 == v2)
			rel = 0;
		else if (v1 > v2)
			rel = 1;
		else
			rel = -1;
		
		return rel;
	}
	
	private int compareByModifiedDesc(File file1, File file2){
		int rel = 0;
		long v1 = file1.lastModified();
		long v2 = file2.lastModified();
		
		if (v1 == v2)
			rel = 0;
		else if (v1 > v2)
			rel = -1;
		else
			rel = 1;
		
		return rel;
	}
	
	/**
	 * Returns the entries of root, directories first. Arrays.asList gives a fixed-size list backed
	 * by the array, so add and remove throw.
	 */
	public static List<File> listSortedFiles(String root) {
		System.out.println(root);
		File r = new File(root);
		File[] files = r.listFiles();
		// A missing or unreadable directory lists as empty.
		if (files == null) files = new File[0];
		List<File> flist = Arrays.asList(files);
		Collections.sort(flist, new FileNameComparator());
		return flist;
	}
}
