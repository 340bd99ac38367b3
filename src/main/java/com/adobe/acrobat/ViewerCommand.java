package com.adobe.acrobat;

/**
 * Marks the verbs that the viewer registers as named commands.
 */
public interface ViewerCommand {
}
