/*
 * Stands in for the IDE's help topic; this stand-in has no help.
 */
package com.borland.primetime.help;

public class HelpTopic {
}
