package com.fenranex.aconyx.mcf.assignment.cancelAssignment.request;

import com.fenranex.aconyx.mcf.assignment.removePatient.request.PatientToBeRemoved;

/**
 * A patient released when a shift is cancelled; same entry as PatientToBeRemoved.
 */
public class PatientToBeDeleted extends PatientToBeRemoved {
}
