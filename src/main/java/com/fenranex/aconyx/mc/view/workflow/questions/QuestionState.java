/*
 * Declares an empty annotation type with no members.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

public @interface QuestionState {
}
