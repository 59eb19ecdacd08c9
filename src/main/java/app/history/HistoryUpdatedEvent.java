/*
 * Marker event posted when history entries change, prompting a reload.
 */
package app.history;

public class HistoryUpdatedEvent {
}
