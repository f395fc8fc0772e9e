/* Stand-in of the host platform: the level of a validation message. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, FatalError
}
