package com.ralrodor.name.photo.editor;

import java.util.ArrayList;

import media.MediaItem;

public class CreationCache {
	
	public static CreationCache sInstance;
	/**
	 * The lists are held by reference and stay null until their setter runs.
	 */
	private ArrayList<MediaItem> mFirstList;
	private ArrayList<MediaItem> mSecondList;
	private ArrayList<MediaItem> mThirdList;
	
	public static CreationCache getInstance() {
		// Created lazily on first use, without locking.
		if (sInstance == null) {
			sInstance = new CreationCache();
		}
		return sInstance;
	}
	
	ArrayList<MediaItem> getDeletedItems() {
		return mThirdList;
	}
	
	ArrayList<MediaItem> getSelectedItems() {
		return mFirstList;
	}
	
	public ArrayList<MediaItem> getCreationItems() {
		return mSecondList;
	}
	
	void setDeletedItems(ArrayList<MediaItem> it) {
		mThirdList = it;
	}
	
	void setSelectedItems(ArrayList<MediaItem> it) {
		mFirstList = it;
	}
	
	public void setCreationItems(ArrayList<MediaItem> it) {
		mSecondList = it;
	}

}
