/*
 * Stand-in for the host platform (not the real one): the models of a timeline.
 */
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {
    /** no gap and no overlap between the spans of one timeline */
    NOINTERRUPTION_NOOVERLAP
}
