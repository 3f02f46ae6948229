/*
 * Checks pairing comma-separated ids with values by position: ids are trimmed, a pair with a bad
 * or negative value drops, surplus ids are ignored, and null or blank input gives nothing.
 */
package uk.co.zennevio.simcraftcurrency.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CsvDenomsTest {
    @Test
    void pairsByPositionSkippingOnlyBadPairsAndIgnoringSurplus() {
        assertEquals(List.of(new CsvDenoms.Denom("a", 5), new CsvDenoms.Denom("d", 20)),
                CsvDenoms.parse(" a, b ,c,d,e", "5,x,-1,20"));
    }

    @Test
    void nullOrBlankInputGivesNothing() {
        assertEquals(List.of(), CsvDenoms.parse(null, "5"));
        assertEquals(List.of(), CsvDenoms.parse("a", "  "));
    }
}
