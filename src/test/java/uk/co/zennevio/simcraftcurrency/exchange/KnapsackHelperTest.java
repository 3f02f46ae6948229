/*
 * Checks the bounded exchange solver: each denomination has a value and a count held, and the
 * solver picks counts whose total comes nearest the target without exceeding it or the counts
 * held.
 */
package uk.co.zennevio.simcraftcurrency.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KnapsackHelperTest {
    @Test
    void takesTheBestSumBelowTheTargetWhenNoExactSumExists() {
        KnapsackHelper.Result r = KnapsackHelper.solve(
                List.of(new KnapsackHelper.Denom("d", 10, 2), new KnapsackHelper.Denom("e", 4, 3)), 19);
        assertEquals(18, r.achieved());
        assertEquals(Map.of("d", 1, "e", 2), r.chosen());
    }

    @Test
    void neverTakesMoreOfACoinThanHeld() {
        KnapsackHelper.Result r = KnapsackHelper.solve(List.of(new KnapsackHelper.Denom("d", 3, 10)), 100);
        assertEquals(new KnapsackHelper.Result(30, Map.of("d", 10)), r);
    }

    @Test
    void emptyOrNonPositiveInputTakesNothing() {
        KnapsackHelper.Result none = new KnapsackHelper.Result(0, Map.of());
        assertEquals(none, KnapsackHelper.solve(List.of(), 10));
        assertEquals(none, KnapsackHelper.solve(List.of(new KnapsackHelper.Denom("d", 3, 1)), 0));
        assertEquals(none, KnapsackHelper.solve(
                List.of(new KnapsackHelper.Denom("d", 0, 5), new KnapsackHelper.Denom("e", 3, -1)), 10));
    }
}
