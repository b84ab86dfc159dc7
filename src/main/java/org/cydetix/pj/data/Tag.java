package org.cydetix.pj.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A tag name, shared by the entries that carry it.
 */
@Entity
public class Tag {

	@Id
	@GeneratedValue
	private int id;

	private String tag_name;

	Tag() {
	}

	public Tag(String tag_name) {
		this.tag_name = tag_name;
	}

	public int getId() {
		return id;
	}

	public String getTag_name() {
		return tag_name;
	}
}
