/*
 * Lays out toolbar buttons by greedily packing widths into rows no wider than the screen width
 * minus 24, with 4-pixel gaps, then stacks rows 24 pixels apart up from the bottom edge and
 * centers each row.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.List;

/** Wraps toolbar buttons into centered rows at the bottom of the screen. */
public final class LidarMapLayout {
    public record Bounds(int x, int y, int width) {}
    public record Toolbar(List<Bounds> buttons, int top) {}

    public static Toolbar toolbar(int width, int height, int... preferredWidths) {
        int available = Math.max(1, width - 24);
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        int used = 0;
        for (int preferred : preferredWidths) {
            // A button wider than the row is shrunk to fit and ends up alone on its row.
            int size = Math.min(preferred, available);
            int next = used + (row.isEmpty() ? 0 : 4) + size;
            // E.g. width 200 leaves 176: widths 80, 80, 80 pack 80 + 4 + 80 = 164 into row one,
            // the third wraps, and the rows start at x 18 and x 60.
            if (!row.isEmpty() && next > available) { rows.add(row); row = new ArrayList<>(); used = 0; }
            used += (row.isEmpty() ? 0 : 4) + size;
            row.add(size);
        }
        if (!row.isEmpty()) rows.add(row);
        int top = Math.max(0, height - rows.size() * 24);
        List<Bounds> buttons = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            List<Integer> sizes = rows.get(r);
            int total = sizes.stream().mapToInt(Integer::intValue).sum() + (sizes.size() - 1) * 4;
            int x = (width - total) / 2;
            for (int size : sizes) { buttons.add(new Bounds(x, top + r * 24, size)); x += size + 4; }
        }
        return new Toolbar(List.copyOf(buttons), top);
    }
}
