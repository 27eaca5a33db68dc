/*
 * Stand-in for the host platform (not the real one): what a revision of history versions returns;
 * the callers read nothing from it.
 */
package kd.hr.hbp.common.model.history.param;

public class HisReviseReturnData {
}
