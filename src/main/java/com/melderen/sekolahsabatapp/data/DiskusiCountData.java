/*
 * Holds a per-lesson count with its date and title, plus a _doCreate flag that the constructor
 * sets to false. The accessors store and return values without checks, and the class can be
 * serialized.
 */
package com.melderen.sekolahsabatapp.data;

import com.melderen.sekolahsabatapp.DatabaseHelper;

import java.io.Serializable;

public class DiskusiCountData implements Serializable {
	 static final long serialVersionUID=15196111;
	 private long _id;
	 private String _lesson_id;
	 private int _jumlah;
	 private String _tanggal;
	 private String _title;
	 private boolean _doCreate;

	 
	 /**
	  * Package-private, never assigned in this class and not transient, so it takes part in
	  * serialization whenever it is set.
	  */
	 DatabaseHelper DbHelper;
	 
	/**
	 * Setting false here matches the boolean default and records that a new object starts with
	 * creation turned off until set_doCreate(true) is called.
	 */
	public DiskusiCountData() {
		_doCreate=false;
	}
	
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	
	public String get_lesson_id() {
		return _lesson_id;
	}
	public void set_lesson_id(String _lesson_id) {
		this._lesson_id = _lesson_id;
	}
	public int get_jumlah() {
		return _jumlah;
	}
	public void set_jumlah(int _jumlah) {
		this._jumlah = _jumlah;
	}
	public String get_tanggal() {
		return _tanggal;
	}
	public void set_tanggal(String _tanggal) {
		this._tanggal = _tanggal;
	}
	public String get_title() {
		return _title;
	}
	public void set_title(String _title) {
		this._title = _title;
	}
	public boolean is_doCreate() {
		return _doCreate;
	}
	public void set_doCreate(boolean _doCreate) {
		this._doCreate = _doCreate;
	}
	
}
