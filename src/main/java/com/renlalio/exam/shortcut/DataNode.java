/*
 * Holds a title together with its array of URL strings.
 */
package com.renlalio.exam.shortcut;

public class DataNode {
    public String title;
    public String[] urls;
}
