package model;

/**
 * Something a message header carries (a message entity or an action).
 */
public abstract class Entity {
}
