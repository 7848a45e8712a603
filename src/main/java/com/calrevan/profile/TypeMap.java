/*
 * Keeps a list of string keys, each marked free or busy by a flag at the same index in a second
 * list, and a counter of free keys. Keys start free. Callers claim the first free key, or set a
 * key's flag by name, which also moves the counter.
 */
package com.calrevan.profile;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
* Map with String key and Boolean (busy) value.
* Also there is a counter that tells whether there is free space in this Map or not
*/
public class TypeMap {
	
	/**
	 * The busy flag for keys.get(i) is always values.get(i).
	 */
	ArrayList<String> keys;
	ArrayList<Boolean> values;
	int count;
	
	public TypeMap() {
		keys = new ArrayList<String>();
		values = new ArrayList<Boolean>();
		count = 0;
	}
	
	public TypeMap(ArrayList<String> contactFieldTypeStrings) {
		keys = new ArrayList<String>();
		values = new ArrayList<Boolean>();
		count = contactFieldTypeStrings.size();
		Iterator<String> iterator = contactFieldTypeStrings.iterator();
		
		while(iterator.hasNext()) {
			keys.add(iterator.next());
			values.add(false);
		}
	}
	
	public void add(String key) {
		keys.add(key);
		values.add(false);
		count++;
	}
		
	/**
	 * Scans the flags in order, sets the first free one to busy and returns its key. It returns an
	 * empty string when every key is busy.
	 */
	public String getTheFirstFreeKeyAndChangeYourStatusToBusy() {
		int index = 0;
				
		for (Boolean entry : values) {
			if (!entry) {
				values.remove(index);
				values.add(index, true);
				return keys.get(index);
			}
			index++;
		}
		return "";
	}
	
	public ArrayList<String> getKeysUnused() {
		int index = 0;
		ArrayList<String> keysUnused = new ArrayList<String>();
		
		for (Boolean value: values) {
			if (!value) {
				keysUnused.add(keys.get(index));
			}
			index++;
		}
		
		return keysUnused;
	}
	
	/**
	 * Searches for an exact string match. An empty key or no match gives -1.
	 */
	public int getIndexForKey(String key) {
		int index = 0;
		
		if (key.length() > 0) {
			index = 0;
			while (index < keys.size()) {
				if (keys.get(index).compareTo(key) == 0) {
					return index;
				}
				index++;
			}
		}
		
		return -1;
	}
	
	public void changeValue(String key, boolean status) {
		Log.v("CHANGEVALUE", "key=" + key + "  size:" + key.length());
		if (key.length() > 0) {
			int index = getIndexForKey(key);
			if (index >= 0) {
				values.set(index, status);
				if (status) {
					count--;					
				} else {
					count++;					
				}
			}
		}
	}
	
	public int unused() {
		return count;
	}
	
	public int size() {
		return keys.size();
	}
}
