/*
 * Path that also stores each moveTo and lineTo point as an integer Point in call order. Other
 * drawing calls add no points. Width and height are plain values set through setSize, and onResize
 * does nothing.
 */
package com.ralrodor.name.photo.editor;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * Path that records the points with its member ArrayList
 */
public class PointRecordingPath extends Path {	
	
	// -- fields ------------------------------------------------------------------------------------------------------
	
	private ArrayList<Point> mPoints;
	private int mWidth;
	private int mHeight;
	
	// -- constructors & initialization -------------------------------------------------------------------------------
	
	public PointRecordingPath() {
		super();
		mPoints = new ArrayList<Point>();		
	}
	
	// -- properties --------------------------------------------------------------------------------------------------
	
	public void onResize(int newWidth, int newHeight) {
	}
	
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	public int getWidth() {
		return mWidth;
	}

	@Override
	public void close() {
		super.close();
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public ArrayList<Point> getPoints() {
		// Returns the live list, so later path calls keep adding to it.
		return mPoints;
	}
	
	// -- implementation ----------------------------------------------------------------------------------------------
	
	@Override
	public void lineTo(float x, float y) {
		super.lineTo(x, y);
		// The int casts truncate toward zero: 10.9 becomes 10 and -0.5 becomes 0.
		mPoints.add(new Point((int)x, (int)y));
	}
	
	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		mPoints.add(new Point((int)x, (int)y));
	}
}
