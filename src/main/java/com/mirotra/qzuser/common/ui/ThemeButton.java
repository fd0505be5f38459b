/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirotra.qzuser.common.ui;

public class ThemeButton {
}
