/*
 * Holds one text entry made of a book, two int positions and a text body, plus creation and
 * modification times. Each field has a plain accessor pair with no validation, and the class can
 * be serialized.
 */
package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

public class AlkitabData implements Serializable {
	static final long serialVersionUID=15196111;
	
	private long _id;
	private String _alkitab_id;
	private String _buku;
	private int _pasal;
	private int _ayat;
	private String _isiayat;

	
	/**
	 * These two fields lack the underscore prefix, and their accessors are
	 * getCreatedon/setCreatedon, unlike the get_/set_ pattern used for the rest of this class.
	 */
	private long createdon;
	private long modifiedon;

	
	public long getCreatedon() {
		return createdon;
	}
	public void setCreatedon(long createdon) {
		this.createdon = createdon;
	}
	public long getModifiedon() {
		return modifiedon;
	}
	public void setModifiedon(long modifiedon) {
		this.modifiedon = modifiedon;
	}
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_alkitab_id() {
		return _alkitab_id;
	}
	public void set_alkitab_id(String _alkitab_id) {
		this._alkitab_id = _alkitab_id;
	}
	public String get_buku() {
		return _buku;
	}
	public void set_buku(String _buku) {
		this._buku = _buku;
	}
	public int get_pasal() {
		return _pasal;
	}
	public void set_pasal(int _pasal) {
		this._pasal = _pasal;
	}
	public int get_ayat() {
		return _ayat;
	}
	public void set_ayat(int _ayat) {
		this._ayat = _ayat;
	}
	public String get_isiayat() {
		return _isiayat;
	}
	public void set_isiayat(String _isiayat) {
		this._isiayat = _isiayat;
	}
	
}
