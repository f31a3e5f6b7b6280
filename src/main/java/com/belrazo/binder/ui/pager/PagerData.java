/*
 * Carries one pager entry's entity, note detail and folder settings; of the three, only the note
 * detail has a setter here, the others are read through getters.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;

public class PagerData {
    private EntityBase item;
    private Note detail;
    private Folder settings;

    public EntityBase getItem() {
        return item;
    }

    public Note getDetail() {
        return detail;
    }

    public void setDetail(Note detail) {
        this.detail = detail;
    }

    public Folder getSettings() {
        return settings;
    }
}
