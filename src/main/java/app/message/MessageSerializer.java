package app.message;

import app.msl.ClientBuilder;
import com.netflix.msl.MslCryptoException;
import com.netflix.msl.io.MslEncoderException;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import envelope.AbstractEnvelopeBuilder;

import encoding.ClientMessageEncoder;
import encoding.MessageEncodable;
import encoding.EncodingFormat;
import encoding.MessageEncoder;

import json.JsonArray;
import json.WritableJsonObject;
import json.JsonTokenizer;

import response.EntityAuthData;

import meta.Attribute;
import meta.Metadata;

import model.ActionDescriptor;
import model.Attachment;
import model.Encodable;
import model.Entity;
import model.MessageEntity;

import tokens.MasterToken;
import tokens.ServiceToken;
import tokens.UserIdToken;

public final class MessageSerializer
implements Encodable {

    static String identityKey;
    static String codeKey;
    static String lengthKey;
    static String issuedAtKey;
    static String resultKey;
    static String statusKey;
    static String originKey;
    static String enabledKey;
    static String emptyKey;
    static String charsetName;
    static String flaggedKey;
    static String versionKey;
    static String itemsKey;
    static String contentKey;
    static String labelKey;
    static String tagKey;
    static String unboundedKey;
    static String signatureKey;
    static String sizeKey;
    static String typeKey;
    static String failureKey;
    static String nameKey;
    static String entriesKey;
    static String hasDataKey;
    static String expiresKey;
    static String timestampKey;
    static String contextKey;
    static String durationKey;
    static String counterKey;
    static String payloadKey;
    static String tokenKey;
    static String startTimeKey;
    static String dataTextKey;
    static String valueKey;
    static String hasEntityKey;
    static String idKey;
    static String trailerKey;
    static String flagKey;
    static String revokedKey;
    static String headerBlockKey;
    static {
        MessageSerializer.initKeys(false);
    }
    public final MessageEncoder messageEncoder;

    public MessageSerializer(ClientMessageEncoder messageEncoder) {
        this.messageEncoder = messageEncoder;
    }

    public static WritableJsonObject parseJson(MessageEncodable codec, MessageEncoder factory) throws MslEncoderException {
        byte[] data = codec.toBytes(factory, EncodingFormat.JSON);
        Charset charset = Charset.forName(charsetName);
        String jsonText = new String(data, charset);
        JsonTokenizer tokenizer = new JsonTokenizer(jsonText);
        return new WritableJsonObject(tokenizer);
    }

    public static void initKeys(boolean repeat) {
        if (repeat) {
            MessageSerializer.initKeys(false);
        }
        timestampKey = ClientBuilder.decrypt("");
        entriesKey = ClientBuilder.decrypt("");
        durationKey = ClientBuilder.decrypt("");
        headerBlockKey = ClientBuilder.decrypt("");
        unboundedKey = ClientBuilder.decrypt("");
        issuedAtKey = ClientBuilder.decrypt("");
        startTimeKey = ClientBuilder.decrypt("");
        hasEntityKey = ClientBuilder.decrypt("");
        statusKey = ClientBuilder.decrypt("");
        dataTextKey = ClientBuilder.decrypt("");
        codeKey = ClientBuilder.decrypt("");
        sizeKey = ClientBuilder.decrypt("");
        failureKey = ClientBuilder.decrypt("");
        payloadKey = ClientBuilder.decrypt("");
        labelKey = ClientBuilder.decrypt("");
        lengthKey = ClientBuilder.decrypt("");
        charsetName = ClientBuilder.decrypt("");
        flagKey = ClientBuilder.decrypt("");
        nameKey = ClientBuilder.decrypt("");
        contentKey = ClientBuilder.decrypt("");
        itemsKey = ClientBuilder.decrypt("");
        idKey = ClientBuilder.decrypt("");
        originKey = ClientBuilder.decrypt("");
        signatureKey = ClientBuilder.decrypt("");
        tokenKey = ClientBuilder.decrypt("");
        expiresKey = ClientBuilder.decrypt("");
        revokedKey = ClientBuilder.decrypt("");
        hasDataKey = ClientBuilder.decrypt("");
        flaggedKey = ClientBuilder.decrypt("");
        counterKey = ClientBuilder.decrypt("");
        trailerKey = ClientBuilder.decrypt("");
        typeKey = ClientBuilder.decrypt("");
        valueKey = ClientBuilder.decrypt("");
        versionKey = ClientBuilder.decrypt("");
        tagKey = ClientBuilder.decrypt("");
        emptyKey = ClientBuilder.decrypt("");
        resultKey = ClientBuilder.decrypt("");
        enabledKey = ClientBuilder.decrypt("");
        contextKey = ClientBuilder.decrypt("");
        identityKey = ClientBuilder.decrypt("");
    }

    public final void writeEntityAuth(WritableJsonObject wrapper, EntityAuthData entityAuth) {
        if (entityAuth != null) {
            try {
                WritableJsonObject entityAuthWrapper = new WritableJsonObject();
                String originField = originKey;
                entityAuthWrapper.put(entityAuth.source.identity, originField);
                String versionField = versionKey;
                entityAuthWrapper.put(entityAuth.getVersion(), versionField);
                String signatureField = signatureKey;
                entityAuthWrapper.put(entityAuth.toBytes(this.messageEncoder, EncodingFormat.JSON), signatureField);
                wrapper.put(entityAuthWrapper, resultKey);
            } catch (MslCryptoException | MslEncoderException e) {
                String failureValue = failureKey;
                wrapper.put(failureValue, resultKey);
            }
        }
    }

    public final void writeActionDescriptor(String to, ActionDescriptor descriptor) {
        WritableJsonObject wrapper = new WritableJsonObject();
        String identityField = identityKey;
        wrapper.put(descriptor.identity, identityField);
        String codeField = codeKey;
        Integer code = new Integer(descriptor.code);
        wrapper.put(code, codeField);
        String counterField = counterKey;
        Long counter = new Long(descriptor.counter);
        wrapper.put(counter, counterField);
        String valueField = valueKey;
        wrapper.put(descriptor.value, valueField);
        String payloadField = payloadKey;
        wrapper.put(descriptor.payload, payloadField);
        String issuedAtField = issuedAtKey;
        Date issuedAt = descriptor.issuedAt != null ? new Date((long)descriptor.issuedAt * 1000) : null;
        wrapper.put(issuedAt, issuedAtField);
        this.writeEntityAuth(wrapper, descriptor.entityAuth);
        String idField = idKey;
        wrapper.put(to, idField);
        // the rendered text is not used
        wrapper.toString(4);
    }

    public final void writeEntity(String to, Entity entity) {
        try {
            if (entity instanceof MessageEntity) {
                MessageEntity messageEntity = (MessageEntity)entity;
                this.writeMessageEntity(to, messageEntity);
            } else if (entity instanceof ActionDescriptor) {
                ActionDescriptor actionDescriptor = (ActionDescriptor)entity;
                this.writeActionDescriptor(to, actionDescriptor);
            } else {
                entity.getClass().toString();
            }
        } catch (Throwable ignored) {
            // failures while writing are ignored
        }
    }

    public final void writeMessageEntity(String to, MessageEntity entity) throws MslEncoderException {
        WritableJsonObject wrapper = new WritableJsonObject();
        this.writeEntityAuth(wrapper, entity.entityAuth);
        MasterToken masterToken = entity.masterToken;
        if (masterToken != null) {
            WritableJsonObject masterTokenWrapper = new WritableJsonObject();
            String versionField = versionKey;
            masterTokenWrapper.put(masterToken.sequenceNumber, versionField);
            String nameField = nameKey;
            masterTokenWrapper.put(masterToken.identity, nameField);
            String expiresField = expiresKey;
            Date expires = new Date(masterToken.expires * 1000);
            masterTokenWrapper.put(expires.toString(), expiresField);
            String statusField = statusKey;
            masterTokenWrapper.put(masterToken.status, statusField);
            String startTimeField = startTimeKey;
            Date startTime = new Date(masterToken.startTime * 1000);
            masterTokenWrapper.put(startTime, startTimeField);
            String lengthField = lengthKey;
            Long serialNumber = new Long(masterToken.serialNumber);
            masterTokenWrapper.put(serialNumber, lengthField);
            String typeField = typeKey;
            masterTokenWrapper.put(masterToken.scheme, typeField);
            String timestampField = timestampKey;
            Long timestamp = new Long(masterToken.timestamp);
            masterTokenWrapper.put(timestamp, timestampField);
            String headerBlockField = headerBlockKey;
            wrapper.put(masterTokenWrapper, headerBlockField);
        }
        AbstractEnvelopeBuilder envelopeBuilder = entity.envelope;
        if (envelopeBuilder != null) {
            String contentField = contentKey;
            WritableJsonObject envelopeWrapper = MessageSerializer.parseJson(envelopeBuilder, this.messageEncoder);
            wrapper.put(envelopeWrapper, contentField);
        }
        UserIdToken userIdToken = entity.userIdToken;
        if (userIdToken != null) {
            WritableJsonObject userIdTokenWrapper = new WritableJsonObject();
            String sizeField = sizeKey;
            Long serialNumber = new Long(userIdToken.serialNumber);
            userIdTokenWrapper.put(serialNumber, sizeField);
            String startTimeField = startTimeKey;
            Date startTime = new Date(userIdToken.startTime * 1000);
            userIdTokenWrapper.put(startTime, startTimeField);
            String statusField = statusKey;
            userIdTokenWrapper.put(userIdToken.status, statusField);
            String expiresField = expiresKey;
            Date expires = new Date(userIdToken.expires * 1000);
            userIdTokenWrapper.put(expires, expiresField);
            String durationField = durationKey;
            Long duration = new Long(userIdToken.duration);
            userIdTokenWrapper.put(duration, durationField);
            String trailerField = trailerKey;
            wrapper.put(userIdTokenWrapper, trailerField);
        }
        String flagField = flagKey;
        Boolean flagged = entity.flagged ? Boolean.TRUE : Boolean.FALSE;
        wrapper.put(flagged, flagField);
        String hasEntityField = hasEntityKey;
        Boolean hasEntity = entity.masterToken == null && !entity.entityAuth.source.authenticated ? Boolean.FALSE : Boolean.TRUE;
        wrapper.put(hasEntity, hasEntityField);
        String enabledField = enabledKey;
        Boolean enabled = entity.enabled ? Boolean.TRUE : Boolean.FALSE;
        wrapper.put(enabled, enabledField);
        String counterField = counterKey;
        Long counter = new Long(entity.counter);
        wrapper.put(counter, counterField);
        String tagField = tagKey;
        wrapper.put(entity.tag, tagField);
        Attachment attachment = entity.attachment;
        if (attachment != null) {
            String contextField = contextKey;
            WritableJsonObject attachmentWrapper = MessageSerializer.parseJson(attachment, this.messageEncoder);
            wrapper.put(attachmentWrapper, contextField);
        }
        Set<Attribute> attributeSet = entity.attributes;
        if (attributeSet != null) {
            JsonArray attributeArray = new JsonArray();
            Iterator attributeIterator = attributeSet.iterator();
            while (true) {
                if (attributeIterator.hasNext()) {
                    Object object = attributeIterator.next();
                    Attribute attribute = (Attribute)object;
                    WritableJsonObject attributeWrapper = MessageSerializer.parseJson(attribute, this.messageEncoder);
                    attributeArray.values.add(attributeWrapper);
                    continue;
                }
                String itemsField = itemsKey;
                wrapper.put(attributeArray, itemsField);
                break;
            }
        }
        Metadata metadata = entity.metadata;
        if (metadata != null) {
            String tokenField = tokenKey;
            WritableJsonObject metadataWrapper = MessageSerializer.parseJson(metadata, this.messageEncoder);
            wrapper.put(metadataWrapper, tokenField);
        }
        Set serviceTokens = entity.serviceTokens;
        JsonArray serviceTokenArray = new JsonArray();
        Iterator serviceTokenIterator = serviceTokens.iterator();
        while (true) {
            if (serviceTokenIterator.hasNext()) {
                Object next = serviceTokenIterator.next();
                ServiceToken serviceToken = (ServiceToken)next;
                WritableJsonObject serviceTokenWrapper = new WritableJsonObject();
                String flaggedField = flaggedKey;
                Boolean serviceTokenFlagged = serviceToken.flagged ? Boolean.TRUE : Boolean.FALSE;
                serviceTokenWrapper.put(serviceTokenFlagged, flaggedField);
                String hasDataField = hasDataKey;
                Boolean hasData = serviceToken.data != null ? Boolean.TRUE : Boolean.FALSE;
                serviceTokenWrapper.put(hasData, hasDataField);
                String revokedField = revokedKey;
                Boolean revoked = serviceToken.revoked ? Boolean.TRUE : Boolean.FALSE;
                serviceTokenWrapper.put(revoked, revokedField);
                String unboundedField = unboundedKey;
                Boolean unbounded = serviceToken.duration == -1 && serviceToken.limit == -1 ? Boolean.TRUE : Boolean.FALSE;
                serviceTokenWrapper.put(unbounded, unboundedField);
                byte[] data = serviceToken.data;
                String emptyField = emptyKey;
                Boolean empty = data != null && data.length == 0 ? Boolean.TRUE : Boolean.FALSE;
                serviceTokenWrapper.put(empty, emptyField);
                String durationField = durationKey;
                Long serviceTokenDuration = new Long(serviceToken.duration);
                serviceTokenWrapper.put(serviceTokenDuration, durationField);
                String labelField = labelKey;
                serviceTokenWrapper.put(serviceToken.name, labelField);
                String dataTextField = dataTextKey;
                if (!(data == null || data.length <= 0)) {
                    Charset charset = Charset.forName(charsetName);
                    String dataText = new String(data, charset);
                    serviceTokenWrapper.put(dataText, dataTextField);
                }
                serviceTokenArray.values.add(serviceTokenWrapper);
                continue;
            }
            String entriesField = entriesKey;
            wrapper.put(serviceTokenArray, entriesField);
            break;
        }
        String idField = idKey;
        wrapper.put(to, idField);
        // the rendered text is not used
        wrapper.toString(4);
    }
}
