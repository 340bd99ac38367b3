package com.adobe.acrobat.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
 * The mouse listener of a note window's title bar (named as its caller names it): a click in
 * the control box closes the note, as closing its window does.
 */
class NotesFrame$1 extends MouseAdapter {
    private final NotesFrame.Title title;

    NotesFrame$1(NotesFrame.Title title) {
        this.title = title;
    }

    public void mouseClicked(MouseEvent e) {
        if (title.controlBounds.contains(e.getPoint()))
            title.notesFrame.dispatchEvent(new WindowEvent(title.notesFrame, WindowEvent.WINDOW_CLOSING));
    }
}
