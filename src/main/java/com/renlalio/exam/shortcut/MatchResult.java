/*
 * Holds an id and a title, which default to -1 and empty.
 */
package com.renlalio.exam.shortcut;

public class MatchResult {
    public int id = -1;
    public String title = "";
}
