package com.adobe.acrobat.gui;

/**
 * What is selected in a view (text, for one); kept in the view's selection value.
 */
public abstract class Selection {
}
