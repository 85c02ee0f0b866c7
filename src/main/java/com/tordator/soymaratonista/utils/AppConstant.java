package com.tordator.soymaratonista.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Shared constants for the image grid and the accepted image file extensions.
 */
public class AppConstant {

	// Number of columns of Grid View
	public static final int NUM_OF_COLUMNS = 3;

	// Gridview image padding
	public static final int GRID_PADDING = 8;

	// image file extensions
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg",
			"png");

}
