/*
 * Holds the string keys for the two top-level categories, customer and plan.
 */
package com.renrinix.config;

public class Category {

	/**客户主类目*/
	public static final String CUSTOMER = "customer";
	/**计划主类目*/
	public static final String PLAN = "plan";

}
