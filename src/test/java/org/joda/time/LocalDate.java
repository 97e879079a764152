package org.joda.time;

/** Stands for a Joda-Time type in the date hint test. */
public class LocalDate {
}
