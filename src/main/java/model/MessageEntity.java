/*
 * A mutable holder for the parts of a received header. All fields are public and start unset, so
 * readers must expect null references, false flags and a zero counter until something fills them.
 */
package model;

import envelope.AbstractEnvelopeBuilder;
import meta.Attribute;
import meta.Metadata;
import response.EntityAuthData;
import tokens.MasterToken;
import tokens.ServiceToken;
import tokens.UserIdToken;

import java.util.Set;

/**
 * A received message header: entity authentication, tokens, user authentication and service tokens.
 */
public final class MessageEntity extends Entity {
    public EntityAuthData entityAuth;
    public MasterToken masterToken;
    public AbstractEnvelopeBuilder envelope;
    public UserIdToken userIdToken;
    public boolean flagged;
    public boolean enabled;
    public long counter;
    public String tag;
    public Attachment attachment;
    public Set<Attribute> attributes;
    public Metadata metadata;
    public Set<ServiceToken> serviceTokens;
}
