/*
 * An EditText that carries an int type and two strings set by callers through plain getters and
 * setters. The view itself never reads these values.
 */
package com.melderen.sekolahsabatapp.lib;

import android.content.Context;
import android.widget.EditText;

public class MyEditText extends EditText {
    private int mSensorType;
    private String _keyString;
    private String _untukTanggal;

    /**
     * Only the Context constructor exists, so layout XML cannot inflate this view directly.
     */
    public MyEditText(Context context) {
        super(context);
    }

    public void setSensorType(int type) {
        mSensorType = type;
    }

    public int getSensorType() {
        return mSensorType;
    }

    public String get_keyString() {
        return _keyString;
    }

    public void set_keyString(String _keyString) {
        this._keyString = _keyString;
    }

    public String get_untukTanggal() {
        return _untukTanggal;
    }

    public void set_untukTanggal(String _untukTanggal) {
        this._untukTanggal = _untukTanggal;
    }
}
