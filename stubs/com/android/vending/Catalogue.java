/*
 * Part of the store stand-ins (Play Store billing service and OneStore IAP): the products that
 * the stores sell, read from catalogue.tsv (id, title, description, currency, price).
 */
package com.android.vending;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Catalogue {
    public final String id;
    public final String title;
    public final String description;
    public final String currency;
    public final long price;

    private Catalogue(String[] fields) {
        id = fields[0];
        title = fields[1];
        description = fields[2];
        currency = fields[3];
        price = Long.parseLong(fields[4]);
    }

    /** The product of this id, or null for an unknown one. */
    public static Catalogue find(String id) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Catalogue.class.getResourceAsStream("/catalogue.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(id + "\t")) {
                    return new Catalogue(line.split("\t"));
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
