/*
 * Plain holder of two private strings, a route id and a link.
 */
package com.jalnedex.android.zsgg.ui.services;

public class CarRing {
	private String routeId;
	private String link;

}
