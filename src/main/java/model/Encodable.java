package model;

/**
 * Something a message carries that can be written out (the request serializer).
 */
public interface Encodable {
}
