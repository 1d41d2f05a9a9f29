/*
 * Loads the currency-pair CSV from the classpath at construction into a map keyed by pair name,
 * which getCurrencyPair reads.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.opencsv.CSVReader;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StaticDataProvider {
    private Map<String, CurrencyPair> currencyPairs;

    public StaticDataProvider() {
        loadCurrencyPair();
    }

    public void loadCurrencyPair() {
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        // A missing resource gives null here, and the InputStreamReader constructor then throws
        // NullPointerException.
        InputStream inputStream = classloader.getResourceAsStream("data/static/CurrencyPair.csv");
        // Closing the reader also closes the stream, whether or not parsing succeeds.
        try (InputStreamReader reader = new InputStreamReader(inputStream)) {
            Stream<CurrencyPair> currencyPairStream = new CsvToBeanBuilder<CurrencyPair>(new CSVReader(reader))
                    .withType(CurrencyPair.class)
                    .build()
                    .stream();

            // Collectors.toMap throws IllegalStateException if two rows share a name, so names
            // must be unique.
            this.currencyPairs = currencyPairStream.collect(Collectors.toMap(CurrencyPair::getName, Function.identity()));
        } catch (IOException e) {
            // Read failures surface unchecked, so construction fails rather than leaving the map
            // unset.
            throw new UncheckedIOException(e);
        }
    }

    public CurrencyPair getCurrencyPair(String name) {
        // Null for an unknown name, which FxPlayer reports as an invalid instrument.
        return currencyPairs.get(name);
    }
}
