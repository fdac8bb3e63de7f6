/*
 * Holds only public fields; until they are set, discipline is null and status is 0.
 */
package com.soltevex.teamleader.model;

/**
 * Pairs a Discipline with the int status of its team movements.
 */
public class DisciplineStatus {
  public Discipline discipline;
  public int status;
}
