package com.fenranex.aconyx.mcf.storage.preferences;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Editor of PreferenceStorage; copy() takes over every entry of other preferences.
 */
public class PreferenceEditor implements SharedPreferences.Editor {

    private final SharedPreferences.Editor mEditor;

    PreferenceEditor(SharedPreferences.Editor editor) {
        mEditor = editor;
    }

    @SuppressWarnings("unchecked")
    public void copy(SharedPreferences source) {
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                mEditor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                mEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                mEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                mEditor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                mEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                mEditor.putStringSet(key, (Set<String>) value);
            }
        }
    }

    @Override
    public PreferenceEditor putString(String key, String value) {
        mEditor.putString(key, value);
        return this;
    }

    @Override
    public PreferenceEditor putStringSet(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
        return this;
    }

    @Override
    public PreferenceEditor putInt(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    @Override
    public PreferenceEditor putLong(String key, long value) {
        mEditor.putLong(key, value);
        return this;
    }

    @Override
    public PreferenceEditor putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        return this;
    }

    @Override
    public PreferenceEditor putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return this;
    }

    @Override
    public PreferenceEditor remove(String key) {
        mEditor.remove(key);
        return this;
    }

    @Override
    public PreferenceEditor clear() {
        mEditor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return mEditor.commit();
    }

    @Override
    public void apply() {
        mEditor.apply();
    }
}
