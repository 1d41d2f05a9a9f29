/*
 * Keeps a registry of SbeTranslator objects indexed two ways: by message class for encoding and by
 * SBE type number for decoding, so one translator serves as both encoder and decoder. Subclasses
 * fill it through addTranslator, and the lookups return null for a class or type that was never
 * registered.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.decoders.SbeDecoder;
import com.welvilix.trc.marketdata.sbe.decoders.SbeDecoderDictionary;
import com.welvilix.trc.marketdata.sbe.encoders.SbeEncoder;
import com.welvilix.trc.marketdata.sbe.encoders.SbeEncoderDictionary;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;
import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSbeNettyDictionary implements SbeEncoderDictionary, SbeDecoderDictionary {

    private final Map<Class<? extends GenericMessage>, SbeTranslator<? extends GenericMessage>> translatorsByClass = new HashMap<>();
    private final Map<Integer, SbeTranslator<? extends GenericMessage>> translatorsBySbeType = new HashMap<>();

    /**
     * A second translator with the same class or the same SBE type replaces the earlier entry only
     * in the map where the key matches.
     */
    protected void addTranslator(SbeTranslator<? extends GenericMessage> translator) {
        translatorsByClass.put(translator.getClazz(), translator);
        translatorsBySbeType.put(translator.getSbeType(), translator);
    }

    @Override
    public SbeEncoder<? extends GenericMessage> getEncoder(Class<? extends GenericMessage> clazz) {
        // The lookup matches the exact class, so a subclass of a registered message class gets
        // null.
        return translatorsByClass.get(clazz);
    }

    @Override
    public SbeDecoder<? extends GenericMessage> getDecoder(int sbeType) {
        return translatorsBySbeType.get(sbeType);
    }
}
