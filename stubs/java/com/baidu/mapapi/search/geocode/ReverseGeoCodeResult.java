// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult, written for this project.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty here; the SDK's result carries the address found.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
