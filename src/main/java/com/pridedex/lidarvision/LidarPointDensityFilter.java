/*
 * Thins the screen-projected points of each frame so that accepted points sit at least
 * MIN_SPACING_PIXELS apart. begin() sizes the cell grid, point() keeps one candidate per cell, and
 * emit() hands the survivors to the renderer. Survivors are taken important-first and
 * nearest-first, and a pixel disc is blocked around each accepted point. Plain points are drawn at
 * once, while important or enlarged ones are drawn afterwards. All arrays are reused across frames
 * and only grow.
 */
package com.pridedex.lidarvision;

import java.util.Arrays;
import java.util.BitSet;

// Thins projected points to a minimum pixel spacing, keeping the nearest point per grid cell.
final class LidarPointDensityFilter {
	static final float MIN_SPACING_PIXELS = 1.8f;
	/**
	 * The cell diagonal equals the minimum spacing, about 1.273 pixels per side, so two candidates
	 * in one cell are never farther apart than the spacing.
	 */
	private static final float CELL_SIZE = MIN_SPACING_PIXELS / (float) Math.sqrt(2.0);
	static final boolean EDGE_DETECTION = true;
	// A point is a silhouette edge when a cell EDGE_STEP cells away is notably farther.
	private static final int EDGE_STEP = 3;
	private static final double EDGE_MAX_DEPTH = 32.0;
	private static final double EDGE_MIN_JUMP = 0.6;
	private static final double EDGE_RELATIVE_JUMP = 0.12;
	// Per-row half-widths of the pixel circle blocked around each accepted point.
	private static final int PIXEL_RADIUS = (int) Math.ceil(MIN_SPACING_PIXELS) - 1;
	private static final int[] ROW_RADIUS = new int[PIXEL_RADIUS * 2 + 1];
	private int[] cells = new int[0];
	private int[] next = new int[0];
	private float[] xs = new float[0], ys = new float[0], sizes = new float[0],
		projectedXs = new float[0], projectedYs = new float[0];
	private double[] depths = new double[0];
	private int[] colors = new int[0];
	private boolean[] importantPoints = new boolean[0], edgeFlags = new boolean[0];
	private long[] keys = new long[0];
	private final int[] heads = new int[512], tails = new int[512];
	private final BitSet touched = new BitSet(), items = new BitSet(), blocked = new BitSet();
	private int columns, rows, count, selected, pixelWidth, pixelHeight, limit, used;
	private float scaleX, scaleY;

	static {
		for (int y = -PIXEL_RADIUS; y <= PIXEL_RADIUS; ++y) {
			int x = PIXEL_RADIUS;
			while (x * x + y * y >= MIN_SPACING_PIXELS * MIN_SPACING_PIXELS) --x;
			ROW_RADIUS[y + PIXEL_RADIUS] = x;
		}
	}

	void begin(int maxPoints, int guiWidth, int guiHeight, int pixelWidth, int pixelHeight) {
		limit = Math.max(0, maxPoints);
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		scaleX = pixelWidth / (float) guiWidth;
		scaleY = pixelHeight / (float) guiHeight;
		// Example: 1920 pixels / 1.273 rounds up to 1509 columns. The cells array is only
		// enlarged, and stale entries are ignored because touched is cleared.
		columns = Math.max(1, (int) Math.ceil(pixelWidth / CELL_SIZE));
		rows = Math.max(1, (int) Math.ceil(pixelHeight / CELL_SIZE));
		var capacity = Math.multiplyExact(columns, rows);
		if (cells.length < capacity) cells = new int[capacity];
		touched.clear();
		items.clear();
		blocked.clear();
		used = selected = count = 0;
	}

	void point(float guiX, float guiY, double depth, int color, boolean important, long key) {
		point(guiX, guiY, depth, color, important, key, 1f);
	}

	void point(float guiX, float guiY, double depth, int color, boolean important, long key, float size) {
		if (!Float.isFinite(guiX) || !Float.isFinite(guiY)) return;
		// Coordinates snap to the pixel centre, so spacing and blocking work on whole pixels.
		var x = (float) Math.floor(guiX * scaleX) + .5f;
		var y = (float) Math.floor(guiY * scaleY) + .5f;
		if (x < 0 || y < 0 || x >= pixelWidth || y >= pixelHeight || !Double.isFinite(depth)) return;
		// count includes candidates that later lose their cell, so it measures the on-screen input
		// rather than the survivors.
		++count;
		int cell = (int) (y / CELL_SIZE) * columns + (int) (x / CELL_SIZE);
		if (touched.get(cell)) {
			int index = cells[cell];
			// An important point is never replaced by an unimportant one.
			if (importantPoints[index] != important) {
				if (importantPoints[index]) return;
			} else {
				// For equal importance the nearer point wins. At equal depth the smaller key wins,
				// and after that the smaller colour. This makes the choice independent of call
				// order.
				int order = Double.compare(depth, depths[index]);
				if (order > 0 || order == 0 && (key > keys[index]
					|| key == keys[index] && color >= colors[index])) return;
			}
			xs[index] = x;
			ys[index] = y;
			depths[index] = depth;
			colors[index] = color;
			projectedXs[index] = guiX;
			projectedYs[index] = guiY;
			importantPoints[index] = important;
			keys[index] = key;
			sizes[index] = size;
			return;
		}
		touched.set(cell);
		int index = used++;
		cells[cell] = index;
		// grow() extends every per-point array together. cells is excluded because begin() sizes
		// it per grid.
		if (index == xs.length) grow();
		xs[index] = x;
		ys[index] = y;
		depths[index] = depth;
		colors[index] = color;
		projectedXs[index] = guiX;
		projectedYs[index] = guiY;
		importantPoints[index] = important;
		keys[index] = key;
		sizes[index] = size;
	}

	private void grow() {
		int capacity = Math.max(1024, xs.length * 2);
		xs = Arrays.copyOf(xs, capacity);
		ys = Arrays.copyOf(ys, capacity);
		projectedXs = Arrays.copyOf(projectedXs, capacity);
		projectedYs = Arrays.copyOf(projectedYs, capacity);
		sizes = Arrays.copyOf(sizes, capacity);
		depths = Arrays.copyOf(depths, capacity);
		colors = Arrays.copyOf(colors, capacity);
		keys = Arrays.copyOf(keys, capacity);
		importantPoints = Arrays.copyOf(importantPoints, capacity);
		next = Arrays.copyOf(next, capacity);
		edgeFlags = Arrays.copyOf(edgeFlags, capacity);
	}

	/**
	 * The result depends only on the key, so a point keeps the same seed from frame to frame.
	 */
	private static float seed(long key) {
		// Uses the high 24 bits of the mixed key as a value in [0, 1).
		return (key * -7046029254386353131L >>> 40) / 16777216f;
	}

	private boolean silhouette(int index) {
		double depth = depths[index];
		if (depth > EDGE_MAX_DEPTH) return false;
		// Example: at depth 10 a neighbour must be more than 1.2 farther away. At depth 4, 0.48 is
		// raised to the 0.6 floor.
		double jump = Math.max(EDGE_MIN_JUMP, EDGE_RELATIVE_JUMP * depth);
		int cx = (int) (xs[index] / CELL_SIZE), cy = (int) (ys[index] / CELL_SIZE);
		return fartherAt(cx - EDGE_STEP, cy, depth, jump) || fartherAt(cx + EDGE_STEP, cy, depth, jump)
			|| fartherAt(cx, cy - EDGE_STEP, depth, jump) || fartherAt(cx, cy + EDGE_STEP, depth, jump);
	}

	private boolean fartherAt(int cx, int cy, double depth, double jump) {
		if (cx < 0 || cy < 0 || cx >= columns || cy >= rows) return false;
		int cell = cy * columns + cx;
		// Cells outside the grid or untouched this frame never mark an edge.
		return touched.get(cell) && depths[cells[cell]] > depth + jump;
	}

	void emit(LidarPointRenderer renderer) {
		// Buckets points important first, then by quarter-block depth, nearest first.
		Arrays.fill(heads, -1);
		Arrays.fill(tails, -1);
		for (int cell = touched.nextSetBit(0); cell >= 0; cell = touched.nextSetBit(cell + 1)) {
			int index = cells[cell];
			// Depth is taken in quarter blocks: 3.3 goes to bucket 13, and anything beyond 63.75
			// shares bucket 255. Unimportant points start at bucket 256, so all important points
			// come first.
			int depth = Math.max(0, Math.min(255, (int) (depths[index] * 4.0)));
			int bucket = (importantPoints[index] ? 0 : 256) + depth;
			next[index] = -1;
			if (tails[bucket] < 0) heads[bucket] = index;
			else next[tails[bucket]] = index;
			tails[bucket] = index;
		}
		for (int bucket = 0; bucket < heads.length; ++bucket) {
			for (int index = heads[bucket]; index >= 0; index = next[index]) {
				// Once the limit is reached, every remaining bucket breaks immediately, so nothing
				// more is accepted.
				if (selected >= limit) break;
				int px = (int) xs[index], py = (int) ys[index];
				// A point inside an earlier accepted disc is skipped and does not count toward
				// selected.
				if (blocked.get(py * pixelWidth + px)) continue;
				// Block the spacing circle around an accepted point so later points inside it are skipped.
				for (int dy = -PIXEL_RADIUS; dy <= PIXEL_RADIUS; ++dy) {
					int y = py + dy;
					if (y < 0 || y >= pixelHeight) continue;
					int radius = ROW_RADIUS[dy + PIXEL_RADIUS], row = y * pixelWidth;
					blocked.set(row + Math.max(0, px - radius), row + Math.min(pixelWidth, px + radius + 1));
				}
				boolean edge = EDGE_DETECTION && silhouette(index);
				// Important or enlarged points still count toward the limit, but they are drawn
				// after the loop, on top of the plain points and in cell order. Their edge flag is
				// stored because their cell is revisited there.
				if (importantPoints[index] || sizes[index] > 1f) {
					int cell = (int) (ys[index] / CELL_SIZE) * columns + (int) (xs[index] / CELL_SIZE);
					items.set(cell);
					edgeFlags[index] = edge;
				} else {
					renderer.point(projectedXs[index], projectedYs[index], colors[index], sizes[index],
						(float) depths[index], seed(keys[index]), edge);
				}
				++selected;
			}
		}
		for (int cell = items.nextSetBit(0); cell >= 0; cell = items.nextSetBit(cell + 1)) {
			int index = cells[cell];
			renderer.point(projectedXs[index], projectedYs[index], colors[index], sizes[index],
				(float) depths[index], seed(keys[index]), edgeFlags[index]);
		}
	}

	/**
	 * Counts on-screen candidates with finite depth, including replaced ones, while selectedCount
	 * counts points accepted by emit().
	 */
	int candidateCount() { return count; }
	int selectedCount() { return selected; }
}
