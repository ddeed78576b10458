/*
 * Integer type codes shared by implementers, plus accessors for a type's localized name, code,
 * optional flag and level.
 */
package com.dalnelin.peoplesearch.interfaces;

import com.dalnelin.peoplesearch.datastructures.ResultItemType;

public interface iResultItemType {

	// Result item static types
	public static final int SYSTEM = -1;
	/**
	 * Ordinary codes fill 0 through 10 without gaps, kept apart from SYSTEM at -1.
	 */
	public static final int STRING = 0, URL = 1, IMAGE = 2, TEXT = 3, AVATAR = 4, SUBSET = 5, EMAIL = 6, DATE = 7, PHONENUMBER=8, NUMERIC = 9, SUBRESULT = 10;

	public static final ResultItemType defaultType = new ResultItemType("default", true, "string", -1);

	public String getLocalizedName();
	public int getType();
	public boolean isOptional();
	public int getLevel();

}
