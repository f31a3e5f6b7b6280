/*
 * Pairs a video visit id with the list of TeleMedicineNote entries for it. The constructor goes
 * through the setters. The list is kept and returned as the same reference, so later changes made
 * by a caller show up here.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import java.util.ArrayList;

public class VideoVisitSessionNotes {
    protected String mVVid;
    protected ArrayList<TeleMedicineNote> mTMNotes;

    public VideoVisitSessionNotes(String vVid,
                                   ArrayList<TeleMedicineNote> tmNotes) {
        setVVid(vVid);
        setTMNotes(tmNotes);
    }

    public String getVVid() {
        return mVVid;
    }

    public void setVVid(String vVid) {
        this.mVVid = vVid;
    }

    public ArrayList<TeleMedicineNote> getTMNotes() {
        return mTMNotes;
    }

    public void setTMNotes(ArrayList<TeleMedicineNote> tmNotes) {
        this.mTMNotes = tmNotes;
    }
}
