/*
 * Chooses coins whose total value is the largest reachable amount not above the target, using no
 * more coins of each denomination than its count. solve splits each count into binary pieces and
 * runs a 0/1 subset-sum over the totals 0..target. It then walks back through prevSum and
 * prevPiece to add up how many coins of each key were used. The achieved total can be below the
 * target when the available coins cannot make it exactly.
 */
package uk.co.zennevio.simcraftcurrency.exchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KnapsackHelper {

    public record Denom(String key, int value, int count) {}

    public record Result(int achieved, Map<String, Integer> chosen) {}

    private record Piece(String key, int pieceCount, int pieceValueSum) {}

    public static Result solve(List<Denom> denoms, int target) {
        if (target <= 0 || denoms == null || denoms.isEmpty()) {
            return new Result(0, Map.of());
        }

        List<Piece> pieces = new ArrayList<>();
        for (Denom d : denoms) {
            if (d == null || d.value <= 0 || d.count <= 0 || d.key == null || d.key.isBlank()) continue;

            // Split the count into pieces of 1, 2, 4, ... so any count can be formed as a 0/1 choice
            int remaining = d.count;
            // With a count of 5, the pieces are 1, 2 and 2: take is 1, then 2, then min(4, 2) = 2.
            int k = 1;
            while (remaining > 0) {
                int take = Math.min(k, remaining);
                pieces.add(new Piece(d.key, take, take * d.value));
                remaining -= take;
                k <<= 1;
            }
        }

        if (pieces.isEmpty()) {
            return new Result(0, Map.of());
        }

        // The three arrays are indexed by total value, so their size grows with the target rather
        // than with the number of coins.
        boolean[] dp = new boolean[target + 1];
        int[] prevSum = new int[target + 1];
        int[] prevPiece = new int[target + 1];
        Arrays.fill(prevSum, -1);
        Arrays.fill(prevPiece, -1);

        dp[0] = true;

        for (int i = 0; i < pieces.size(); i++) {
            int w = pieces.get(i).pieceValueSum;
            // Going downward means dp[s - w] still reflects only earlier pieces, so each piece is
            // used at most once. Because a total is recorded only the first time it is reached,
            // each backtrack chain visits strictly decreasing piece indices.
            for (int s = target; s >= w; s--) {
                if (!dp[s] && dp[s - w]) {
                    dp[s] = true;
                    prevSum[s] = s - w;
                    prevPiece[s] = i;
                }
            }
        }

        int best = 0;
        // dp[0] is always true, so this scan stops at the largest reachable total, at 0 at the
        // latest.
        for (int s = target; s >= 0; s--) {
            if (dp[s]) {
                best = s;
                break;
            }
        }

        if (best <= 0) {
            return new Result(0, Map.of());
        }

        Map<String, Integer> chosen = new HashMap<>();
        int cur = best;

        while (cur > 0) {
            int pi = prevPiece[cur];
            if (pi < 0) break;
            Piece p = pieces.get(pi);
            // Pieces that share a key are summed, so pieces of 1 and 2 for one coin add up to 3
            // coins.
            chosen.merge(p.key, p.pieceCount, Integer::sum);
            cur = prevSum[cur];
        }

        return new Result(best, chosen);
    }

    private KnapsackHelper() {}
}
