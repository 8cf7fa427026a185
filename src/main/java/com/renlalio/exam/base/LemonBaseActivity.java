/*
 * Adds nothing to BaseActivity; subclasses simply inherit its keyboard and screen-size helpers.
 */
package com.renlalio.exam.base;

public class LemonBaseActivity extends BaseActivity {
}
