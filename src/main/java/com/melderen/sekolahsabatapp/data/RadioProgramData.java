/*
 * Holds one schedule entry that can be serialized, with an id, status, title, HTML description, an
 * active date and start and end times. Plain getters and setters store each value as given, with
 * no checks and no conversion.
 */
package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

public class RadioProgramData implements Serializable {
	 static final long serialVersionUID=15196111;
	 private long _id;
	 private String _radioprogram_id;
	 private int _status;
     private String _title;
     /**
      * The HTML text is kept raw; nothing here escapes or checks it.
      */
     private String _descHtml;
     /**
      * The date and the two times are Strings, so comparing them to decide whether an entry is
      * active depends on a format this class does not enforce.
      */
     private String _activedate;
     private String _timestart;
     private String _timeend;
     /**
      * Creation and modification times are longs, unlike the String date and time fields above, so
      * the two kinds of time value need separate handling.
      */
     private long _createdon;
	 private long _modifiedon;

	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_radioprogram_id() {
		return _radioprogram_id;
	}
	public void set_radioprogram_id(String _radioprogram_id) {
		this._radioprogram_id = _radioprogram_id;
	}
	public long get_modifiedon() {
		return _modifiedon;
	}
	public void set_modifiedon(long _modifiedon) {
		this._modifiedon = _modifiedon;
	}
	public long get_createdon() {
		return _createdon;
	}
	public void set_createdon(long _createdon) {
		this._createdon = _createdon;
	}
	public int get_status() {
		return _status;
	}
	public void set_status(int _status) {
		this._status = _status;
	}
	public String get_title() {
		return _title;
	}
	public void set_title(String _title) {
		this._title = _title;
	}
	public String get_descHtml() {
		return _descHtml;
	}
	public void set_descHtml(String _descHtml) {
		this._descHtml = _descHtml;
	}
	public String get_activedate() {
		return _activedate;
	}
	public void set_activedate(String _activedate) {
		this._activedate = _activedate;
	}
	public String get_timestart() {
		return _timestart;
	}
	public void set_timestart(String _timestart) {
		this._timestart = _timestart;
	}
	public String get_timeend() {
		return _timeend;
	}
	public void set_timeend(String _timeend) {
		this._timeend = _timeend;
	}
}
