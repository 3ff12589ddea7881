package com.pridedex.lidarvision;

// Параметры фокусированного сканирования в зависимости от профиля сканера.
final class FocusedScan {

	/** Интервал фокусированного скана для профиля. */
	static int interval(ScannerProfile profile) {
		return switch (profile) {
			case BASIC -> 6;
			case IMPROVED -> 4;
			case ADVANCED -> 2;
		};
	}

	static double squareHalfWidth(ScannerProfile profile) {
		return switch (profile) {
			case BASIC -> 6;
			case IMPROVED -> 11;
			case ADVANCED -> 16;
		};
	}

	static double radius(ScannerProfile profile) {
		// Half width times 0.71875. BASIC gives 4.3125, IMPROVED 7.90625, ADVANCED 11.5.
		return squareHalfWidth(profile) * 0.5 * 1.15 * 1.25;
	}

	static int rays(ScannerProfile profile) {
		return switch (profile) {
			case BASIC -> 80;
			case IMPROVED -> 120;
			case ADVANCED -> 160;
		};
	}

	/** Попадает ли точка (глубина depth, смещение x, y) в конус фокусировки. */
	static boolean inside(ScannerProfile profile, double depth, double x, double y) {
		return inside(profile, depth, x, y, profile.maxDistance);
	}

	static boolean inside(ScannerProfile profile, double depth, double x, double y, double radiusLimit) {
		// The cone radius grows linearly with depth and reaches radius() at maxDistance.
		double r = radius(profile) * depth / profile.maxDistance;
		// depth > 0 rejects points at or behind the origin.
		return depth > 0 && depth <= radiusLimit && x * x + y * y <= r * r;
	}
}
