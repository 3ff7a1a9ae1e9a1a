/*
 * Holds one pager image's record: a URL plus optional title, type, relation id, content, position
 * and time strings. Built from a URL alone, the other fields keep their defaults of "" or -1.
 * Serializable, so instances can go through Java serialization.
 */
package com.example.xicheba.pic;

import java.io.Serializable;

public class ImagePagerItem implements Serializable {
	public String title = "";
	public String url = "";
	public int type = -1;
	public int relation_id = -1;
	public String content = "";
	public int position = -1;
	public String add_time = "";
	public String upd_time = "";
    public ImagePagerItem(String url) {
        this.url = url;
    }
	public ImagePagerItem(String title, String url, int type,
			int relation_id, String content, int position, String add_time,
			String upd_time) {
		this.title = title;
		this.url = url;
		this.type = type;
		this.relation_id = relation_id;
		this.content = content;
		this.position = position;
		this.add_time = add_time;
		this.upd_time = upd_time;
	}
}
