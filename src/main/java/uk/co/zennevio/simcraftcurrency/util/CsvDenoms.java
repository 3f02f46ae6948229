/*
 * Pairs two comma-separated lists by position into item id and value records. Entries beyond the
 * shorter list are ignored, as are blank ids and values that are not positive integers.
 */
package uk.co.zennevio.simcraftcurrency.util;

import java.util.ArrayList;
import java.util.List;

public final class CsvDenoms {
    private CsvDenoms() {}

    public record Denom(String itemId, int value) {}

    public static List<Denom> parse(String itemIdsCsv, String valuesCsv) {
        List<Denom> out = new ArrayList<>();

        if (itemIdsCsv == null || valuesCsv == null) return out;

        itemIdsCsv = itemIdsCsv.trim();
        valuesCsv = valuesCsv.trim();

        if (itemIdsCsv.isEmpty() || valuesCsv.isEmpty()) return out;

        String[] ids = itemIdsCsv.split(",");
        String[] vals = valuesCsv.split(",");

        // For example, "a,b,c" with "5,x" only checks positions 0 and 1, keeps (a, 5) and drops b
        // because "x" does not parse.
        int n = Math.min(ids.length, vals.length);
        for (int i = 0; i < n; i++) {
            String id = ids[i].trim();
            String v = vals[i].trim();
            if (id.isEmpty()) continue;

            try {
                int value = Integer.parseInt(v);
                if (value > 0) out.add(new Denom(id, value));
            } catch (NumberFormatException ignored) {}
        }

        return out;
    }
}
