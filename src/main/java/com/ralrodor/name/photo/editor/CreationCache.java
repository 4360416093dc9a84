/*
 * Lazily creates one shared instance and holds three MediaItem lists by reference: selected,
 * creation and deleted. Each list stays null until its setter is called. Callers on either side
 * therefore see and change the same list objects.
 */
package com.ralrodor.name.photo.editor;

import java.util.ArrayList;

import media.MediaItem;

/**
 * Every caller of getInstance receives the same object, created on the first call.
 */
public class CreationCache {
	
	public static CreationCache sInstance;
	private ArrayList<MediaItem> mSelectedItems;
	private ArrayList<MediaItem> mCreationItems;
	private ArrayList<MediaItem> mDeletedItems;
	
	public static CreationCache getInstance() {
		if (sInstance == null) {
			sInstance = new CreationCache();
		}
		return sInstance;
	}
	
	ArrayList<MediaItem> getDeletedItems() {
		return mDeletedItems;
	}
	
	ArrayList<MediaItem> getSelectedItems() {
		return mSelectedItems;
	}
	
	public ArrayList<MediaItem> getCreationItems() {
		return mCreationItems;
	}
	
	void setDeletedItems(ArrayList<MediaItem> items) {
		mDeletedItems = items;
	}
	
	void setSelectedItems(ArrayList<MediaItem> items) {
		mSelectedItems = items;
	}
	
	public void setCreationItems(ArrayList<MediaItem> items) {
		mCreationItems = items;
	}

}
