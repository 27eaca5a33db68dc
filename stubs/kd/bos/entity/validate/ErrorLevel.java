/*
 * Stand-in for the host platform (not the real one): the level of a validation message; a row with
 * an Error or FatalError message is not processed, a Warning lets it pass.
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning,
    Error,
    FatalError
}
