/*
 * One row of the currency-pair CSV, bound by OpenCSV by column name; FxPlayer uses scale and
 * randomOffset to shape the prices it generates.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.opencsv.bean.CsvBindByName;

public class CurrencyPair {
    @CsvBindByName(column = "name")
    String name;
    @CsvBindByName(column = "scale")
    int scale;
    @CsvBindByName(column = "randomOffset")
    double randomOffset;

    public String getName() {
        return name;
    }

    public int getScale() {
        return scale;
    }

    public double getRandomOffset() {
        return randomOffset;
    }
}
