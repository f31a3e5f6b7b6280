/*
 * Holds a note's id and text; the adapter builds one per entry in a session's notes reply, and the
 * no-argument constructor leaves both fields null.
 */
package com.fenranex.aconyx.mcf.telemedicine;

public class TeleMedicineNote {
	protected String mNoteId;
	protected String mNotes;

	public TeleMedicineNote(){
	}

	public TeleMedicineNote(String noteId, String notes){
		this.setNoteId(noteId);
		this.setNotes(notes);
	}

	public String getNoteId() {
		return mNoteId;
	}

	public void setNoteId(String mNoteId) {
		this.mNoteId = mNoteId;
	}

	public String getNotes() {
		return mNotes;
	}

	public void setNotes(String mNotes) {
		this.mNotes = mNotes;
	}
}
