/*
 * Enum with no constants, so no ReportType instance can exist.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ReportType {
}
