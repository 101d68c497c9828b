// Stand-in for the Baidu Map SDK's SearchResult, written for this project.
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only two of the SDK's error codes.
	 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
