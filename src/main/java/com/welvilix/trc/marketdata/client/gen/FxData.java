/*
 * One row of an instrument's price CSV; seconds is compared with the second-of-day trigger in
 * FxPlayer.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.opencsv.bean.CsvBindByName;

import java.math.BigDecimal;

public class FxData {
    @CsvBindByName(column = "seconds")
    int seconds;
    @CsvBindByName(column = "bid")
    BigDecimal bid;
    @CsvBindByName(column = "ask")
    BigDecimal ask;
}
