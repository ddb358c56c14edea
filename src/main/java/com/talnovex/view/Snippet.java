/*
 * Declares an empty main entry point, so running it does nothing.
 */
package com.talnovex.view;

public class Snippet {
	
	public static void main(String[] args) {
	}
}
