package com.fenranex.aconyx.mcf.assignment.createAssignment.request;

import com.fenranex.aconyx.mcf.assignment.removePatient.request.PatientToBeRemoved;

/**
 * A patient to add to a shift; same "patient-id"/"patient-mrn" entry as PatientToBeRemoved.
 */
public class PatientToBeAdded extends PatientToBeRemoved {
}
