/*
 * Declares an empty model type with no fields or behaviour.
 */
package com.zalsatro.tablet.model;

public class Schedule {
}
