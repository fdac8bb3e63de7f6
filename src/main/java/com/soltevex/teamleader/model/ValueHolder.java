package com.soltevex.teamleader.model;

/**
 * Pairs a Discipline payload with an int position.
 */
public class ValueHolder {
  public Discipline payload;
  public int position;
}
