/*
 * A serializable bean for one discussion message: its ids, its lesson, type and status, several
 * time values, the text, and the sender's and receiver's email and number. Setters store values
 * exactly as given, with no checks, so unset numbers read as 0 and unset strings as null.
 */
package com.melderen.sekolahsabatapp.data;

import java.io.Serializable;

/**
 * One discussion message, as stored in the diskusi table and exchanged with the server.
 */
public class DiskusiData implements Serializable {
	 /**
	  * Java serialization compares this value when it reads objects back, so changing it makes
	  * earlier serialized instances unreadable. SekolahsabatData uses the same number, which does
	  * no harm because each class is checked on its own.
	  */
	 static final long serialVersionUID=15196111;
	 /**
	  * Two ids are kept, a numeric _id and a string _diskusi_id; they are set independently and
	  * nothing here keeps them in step.
	  */
	 private long _id;
	 private String _diskusi_id;
	 /**
	  * The lesson is likewise held twice, as a string id and as the numeric _lesson_id_inc, and
	  * the two are set separately.
	  */
	 private String _lesson_id;
	 private long _lesson_id_inc;
	 private int _type;
	 private int status;
	 /**
	  * createdon, createdonlocal, modifiedon, time and seq are plain longs; nothing here fixes
	  * their unit or how they relate to each other.
	  */
	 private long createdon;
	 private long createdonlocal;
	 private long modifiedon;
	 private long time;
	 private long seq;
	 private String tanggal;
	 private String message;
	 private String senderEmail;
	 private String senderName;
	 private String MsgSenderMsisdn;
	 private String receiverEmail;
	 private String MsgReceiverMsisdn;

	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String get_diskusi_id() {
		return _diskusi_id;
	}
	public void set_diskusi_id(String _diskusi_id) {
		this._diskusi_id = _diskusi_id;
	}
	public String get_lesson_id() {
		return _lesson_id;
	}
	public void set_lesson_id(String _lesson_id) {
		this._lesson_id = _lesson_id;
	}
	public long get_lesson_id_inc() {
		return _lesson_id_inc;
	}
	public void set_lesson_id_inc(long _lesson_id_inc) {
		this._lesson_id_inc = _lesson_id_inc;
	}
	public int get_type() {
		return _type;
	}
	public void set_type(int _type) {
		this._type = _type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCreatedon() {
		return createdon;
	}
	public void setCreatedon(long createdon) {
		this.createdon = createdon;
	}
	public long getCreatedonlocal() {
		return createdonlocal;
	}
	public void setCreatedonlocal(long createdonlocal) {
		this.createdonlocal = createdonlocal;
	}
	public long getModifiedon() {
		return modifiedon;
	}
	public void setModifiedon(long modifiedon) {
		this.modifiedon = modifiedon;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public String getTanggal() {
		return tanggal;
	}
	public void setTanggal(String tanggal) {
		this.tanggal = tanggal;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSenderEmail() {
		return senderEmail;
	}
	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getMsgSenderMsisdn() {
		return MsgSenderMsisdn;
	}
	public void setMsgSenderMsisdn(String msgSenderMsisdn) {
		this.MsgSenderMsisdn = msgSenderMsisdn;
	}
	public String getReceiverEmail() {
		return receiverEmail;
	}
	public String getMsgReceiverMsisdn() {
		return MsgReceiverMsisdn;
	}
}
