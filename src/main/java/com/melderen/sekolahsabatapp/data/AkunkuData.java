/*
 * Holds one account record that can be serialized. Each private field has a plain getter and
 * setter with no checks, so any value, including null, is stored as given.
 */
package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

public class AkunkuData implements Serializable {
	 /**
	  * The same literal as the other data holders. Keeping it unchanged lets instances serialized
	  * before a field change still be read, and altering it makes those stored instances
	  * unreadable.
	  */
	 static final long serialVersionUID=15196111;
	 private long _id;
	 private String _akunku_id;
	 private String _akunku_idreff;
	 private String _email;
	 private String _name;
	 private String _lname;
	 private String _user;
	 private String _pass;
	 private String _msisdn;
	 /**
	  * Creation and modification times are longs here, while other holders keep dates as Strings,
	  * so each caller must convert between the two forms itself.
	  */
	 private long _createdon;
	 private long _modifiedon;
	 private String _jemaat;
	 /**
	  * An int that reads 0 until set_status is called.
	  */
	 private int _status;
     /**
      * Stored and returned unchanged; the four-symbol codes from ServerUtilities.getPincode fit
      * here, but nothing in this class enforces that format.
      */
     private String _pincode;
     
	 public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_akunku_id() {
		return _akunku_id;
	}
	public void set_akunku_id(String _akunku_id) {
		this._akunku_id = _akunku_id;
	}
	public String get_akunku_idreff() {
		return _akunku_idreff;
	}
	public void set_akunku_idreff(String _akunku_idreff) {
		this._akunku_idreff = _akunku_idreff;
	}
	
	public String get_email() {
		return _email;
	}
	public void set_email(String _email) {
		this._email = _email;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_lname() {
		return _lname;
	}
	public void set_lname(String _lname) {
		this._lname = _lname;
	}
	public String get_user() {
		return _user;
	}
	public void set_user(String _user) {
		this._user = _user;
	}
	public String get_pass() {
		return _pass;
	}
	public void set_pass(String _pass) {
		this._pass = _pass;
	}
	
	public String get_msisdn() {
		return _msisdn;
	}
	public void set_msisdn(String _msisdn) {
		this._msisdn = _msisdn;
	}
	public long get_createdon() {
		return _createdon;
	}
	public void set_createdon(long _createdon) {
		this._createdon = _createdon;
	}
	public long get_modifiedon() {
		return _modifiedon;
	}
	public void set_modifiedon(long _modifiedon) {
		this._modifiedon = _modifiedon;
	}
	public int get_status() {
		return _status;
	}
	public void set_status(int _status) {
		this._status = _status;
	}
	public String get_jemaat() {
		return _jemaat;
	}
	public void set_jemaat(String _jemaat) {
		this._jemaat = _jemaat;
	}
    public String get_pincode() {
        return _pincode;
    }

    public void set_pincode(String _pincode) {
        this._pincode = _pincode;
    }
}
