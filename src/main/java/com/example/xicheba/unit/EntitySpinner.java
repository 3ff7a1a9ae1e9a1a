/*
 * Plain holder for one drop-down entry's name and its parent's name, both null until set.
 */
package com.example.xicheba.unit;

/**
 * 下拉列表的一项：名称及其上级名称（如 系列-品牌、城市-省份）。
 */
public class EntitySpinner {
	private String name;
	private String parentName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
