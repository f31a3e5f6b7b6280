/*
 * Groups a sorted array of names by the upper-cased first letter. Names not starting with an ASCII
 * letter go under "#".
 */
package com.fenranex.aconyx.mc.util;

import java.util.ArrayList;

/**
 * Builds alphabetical index entries (letter, start index, end index) from a sorted list of names.
 */

public class CreateIndexList {
	/**
	 * Each entry is {letter, index just before the group's first name, group's last index}, so
	 * ["Ant","Axe","Bee"] gives {"A",-1,1} and {"B",1,2}. The first entry, built for the empty
	 * starting key, is dropped, so empty input returns an empty list.
	 */
	public ArrayList<Object[]> createIndex(String[] grpName) {
		ArrayList<Object[]> arrLst = new ArrayList<Object[]>();
		String unWantedIndex = "";
		int zeroIndex = 0;
		String tempGrpName = "";
		Object[] temp;
		for (int i = 0; i < grpName.length; i++) {
			tempGrpName = grpName[i];
			if (!(tempGrpName.matches("[a-zA-Z].*"))) {
				tempGrpName = "#";
			} else {
				tempGrpName = tempGrpName.substring(0, 1).toUpperCase();
			}
			if (!tempGrpName.equalsIgnoreCase(unWantedIndex)) {
				temp = new Object[3];
				temp[0] = unWantedIndex;
				temp[1] = zeroIndex - 1;
				temp[2] = i - 1;
				zeroIndex = i;
				unWantedIndex = tempGrpName;
				arrLst.add(temp);
			}
		}
		temp = new Object[3];
		temp[0] = unWantedIndex;
		temp[1] = zeroIndex - 1;
		temp[2] = grpName.length - 1;
		arrLst.add(temp);
		if (arrLst.size() > 0)
			arrLst.remove(0);
		return arrLst;
	}
}
