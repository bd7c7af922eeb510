/*
 * Holds one record that can be serialized, with a long _id and String fields for ids, dates,
 * sequence, content and key. The accessors only store and return values, with no parsing or
 * checks.
 */
package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

public class CatatanData implements Serializable {
	 static final long serialVersionUID=15196111;
	 private long _id;
	 private String _catatan_id;
	 /**
	  * The date, insert, edit and sequence fields are all Strings, so any comparison of them is
	  * textual. For example, a sequence of "10" sorts before "9" unless a caller parses it first.
	  */
	 private String _tanggal;
	 private String _catatan_seq;
	 private String _insertdate;
	 private String _editdate;
	 private String _catatan_content;
	 /**
	  * Like the other fields, it is kept as given, and null is allowed.
	  */
	 private String _catatan_key;
	 
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_catatan_id() {
		return _catatan_id;
	}
	public void set_catatan_id(String _catatan_id) {
		this._catatan_id = _catatan_id;
	}
	public String get_tanggal() {
		return _tanggal;
	}
	public void set_tanggal(String _tanggal) {
		this._tanggal = _tanggal;
	}
	public String get_editdate() {
		return _editdate;
	}
	public void set_editdate(String _editdate) {
		this._editdate = _editdate;
	}
	public String get_insertdate() {
		return _insertdate;
	}
	public void set_insertdate(String _insertdate) {
		this._insertdate = _insertdate;
	}
	public String get_catatan_seq() {
		return _catatan_seq;
	}
	public void set_catatan_seq(String _catatan_seq) {
		this._catatan_seq = _catatan_seq;
	}
	public String get_catatan_content() {
		return _catatan_content;
	}
	public void set_catatan_content(String _catatan_content) {
		this._catatan_content = _catatan_content;
	}
	public String get_catatan_key() {
		return _catatan_key;
	}
	public void set_catatan_key(String _catatan_key) {
		this._catatan_key = _catatan_key;
	}
	
}
