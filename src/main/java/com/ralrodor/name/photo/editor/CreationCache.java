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
	
	ArrayList<MediaItem> getThirdList() {
		return mThirdList;
	}
	
	ArrayList<MediaItem> getFirstList() {
		return mFirstList;
	}
	
	public ArrayList<MediaItem> getSecondList() {
		return mSecondList;
	}
	
	void setThirdList(ArrayList<MediaItem> it) {
		mThirdList = it;
	}
	
	void setFirstList(ArrayList<MediaItem> it) {
		mFirstList = it;
	}
	
	public void setSecondList(ArrayList<MediaItem> it) {
		mSecondList = it;
	}

}
