package com.renrinix.beans;

import java.io.Serializable;

/**
 * 查看大图的一项：网络地址或本地文件路径，以及说明文字。
 */
public class ViewImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String description;

	public ViewImageBean(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

}
