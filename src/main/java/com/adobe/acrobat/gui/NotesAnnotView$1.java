package com.adobe.acrobat.gui;

import com.adobe.pe.notify.Transaction;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The listener NotesAnnotView gives its note window (named as its caller names it): closing the
 * window hides it and clears the view's popup window.
 */
class NotesAnnotView$1 extends WindowAdapter {
    private final NotesAnnotView view;

    NotesAnnotView$1(Transaction transaction, NotesAnnotView view) {
        this.view = view;
    }

    public void windowClosing(WindowEvent e) {
        e.getWindow().setVisible(false);
        view.setPopupWindow(null);
    }
}
