package com.quamera.ipc.util;

/**
 * A live-view size, by its label.
 */
public class GraphicItem {
	private String name;

	public GraphicItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
