/*
 * Two logic connectives that ConnectToken applies to Boolean values or Integer lists.
 */
package kd.bd.mpdm.common.fomula.enums;

public enum ConnectType {
    AND,
    OR
}
