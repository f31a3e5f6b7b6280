/*
 * Holds one clinical note with its observation time, observer, observation type and an expanded
 * flag. Its setter strips some formatting text from the note. Its ordering puts later observation
 * times first.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartClinicalNotes implements Comparable<EChartClinicalNotes> {
	private Long mObservationTime;
	private String mClinicalNotes;
	private boolean isExpanded = false;
	private String mObserverDoctor;
	private String mObservationType;
	public EChartClinicalNotes(){
		
	}
	public EChartClinicalNotes(Long observationTime, String clinicalNotes) {
		setObservationTime(observationTime);
		setClinicalNotes(clinicalNotes);
	}
	/**
	 * May be null, because the no-argument constructor leaves this field unset.
	 */
	public void setObservationTime(Long observationTime) {
		this.mObservationTime = observationTime;
	}
	/**
	 * Unboxes the Long into a long, so calling this before a time is set throws
	 * NullPointerException.
	 */
	public long getObservationTime() {
		return mObservationTime;
	}
	public void setClinicalNotes(String clinicalNotes) {
		if (clinicalNotes != null){
			
			// Each alternative is removed wherever it appears, including inside longer words,
			// because none of them is anchored to a word boundary. The three Times New Roman forms
			// cover a line break after "New" or before "Roman".
			String removeWord = "(Verdana)|(Arial)|(Courier New)|(Times New\n Roman)|(Times New \nRoman)|(Times New Roman)|(6Br)|(5BUg)|(4Bd)|(4d)|(4g)|(5Bd)|(4b)";
			// Removes only the first "Subjective" that is directly followed by a newline or by one
			// space and a newline. Example: "Subjective \nArial pain" becomes "Subjective \n pain"
			// after the font names are removed, and then " pain".
			String removesubject = "(Subjective( |)\n)";
			clinicalNotes = clinicalNotes.replaceAll(removeWord, "");
			clinicalNotes = clinicalNotes.replaceFirst(removesubject, "");
			mClinicalNotes = clinicalNotes;
		}
	}
	public String getClinicalNotes() {
		return mClinicalNotes;
	}
	public void setExpanded(Boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	@Override
	public int compareTo(EChartClinicalNotes another) {
		// Sorts in descending order of time. If this note has time 100 and the other has 200, the
		// method returns 1, so this note is placed after the other and the newer note comes first.
		if (another.getObservationTime() > this.getObservationTime()){
			return 1;
		} else if (another.getObservationTime() < this.getObservationTime()){
			return -1;
		} else {
			return 0;
		}
	}
	public String getObserverDoctor() {
		return mObserverDoctor;
	}
	public void setObserverDoctor(String mObserverDoctor) {
		this.mObserverDoctor = mObserverDoctor;
	}
	public String getObservationType() {
		return mObservationType;
	}
	public void setObservationType(String mObservationType) {
		this.mObservationType = mObservationType;
	}

}
