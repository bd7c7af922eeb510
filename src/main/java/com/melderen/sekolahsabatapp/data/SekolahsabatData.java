package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

/**
 * A lesson of ss_lesson_content, by its server id and its local _id.
 */
public class SekolahsabatData implements Serializable {
	 /**
	  * Changing this value stops instances serialized before the change from being read back.
	  */
	 static final long serialVersionUID=15196111;
	 private long _id;
	 private String lesson_content_id;

	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String getLesson_content_id() {
		return lesson_content_id;
	}
	public void setLesson_content_id(String lesson_content_id) {
		this.lesson_content_id = lesson_content_id;
	}
}
