/*
 * Holds one list cell's label, drawable resource, type and full name.
 */
package com.alvenor.HSDroid;

public class ItaData {
	String label;
	int resource;
	int type;
	String fullName;

	ItaData() {}
}
