/*
 * Integer preference edited through a dialog, configured by android-namespace XML attributes read
 * once in the constructor; onSetInitialValue loads mValue from storage and setValue updates and
 * persists it.
 */
package com.welbelia.sunalarm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SeekBarPreference extends DialogPreference {
    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private final String mSuffix;
    private final int mDefault;
    private final int mMax;
    private int mValue = 0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text attribute may be a string resource or a literal; a resource id of 0 means it is
        // read as a literal, which gives null when the attribute is absent.
        int suffixResId = attrs.getAttributeResourceValue(androidns,"text",0);
        if (suffixResId == 0) {
            mSuffix = attrs.getAttributeValue(androidns, "text");
        } else {
            mSuffix = context.getString(suffixResId);
        }
        mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);
    }

    public int getMax() {
        return mMax;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Falls back to the android:defaultValue read in the constructor.
        return ta.getInt(index, mDefault);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // With no default supplied, the stored int is read against a fallback of 0.
        mValue = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }

    public void setValue(int value) {
        mValue = value;
        persistInt(value);
    }
}
