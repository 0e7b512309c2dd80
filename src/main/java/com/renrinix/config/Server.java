/*
 * Holds the root address of the main server, which Config exposes as SERVER_URL.
 */
package com.renrinix.config;

public class Server {

	/**主服务器根地址*/
	public static final String URL = "http://www.appserver.example/";
	
}
