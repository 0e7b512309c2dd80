/*
 * Holds four string constants that name image roles: main, logo, portrait and layout.
 */
package com.renrinix.config;

public class ImageFunction {

	/***主经销*/
	public final static String MAIN = "main";
	/*** logo*/
	public final static String LOGO = "logo";
	/*** 头像*/
	public final static String PORTRAIT = "portrait";
	/*** 排版*/
	public final static String LAYOUT = "layout";

}
