/*
 * Turns SVG path-data text into an android.graphics.Path. parse splits the text at command letters
 * into PathSegment objects, each holding a letter and its numbers. drawSegments replays those
 * segments in order through applySegment, which carries the current point and the last control
 * point between segments in a shared four-float array, so relative and smooth commands resolve
 * against earlier segments. Arcs are converted from endpoint form to centre form by addArc and
 * emitted as cubic curves by addArcCurves.
 */
package app.drawing;

import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SvgPathParser {

	static final String TAG = "l";


	/**
	 * One command letter with its flat parameter list, which may hold several repeated parameter
	 * groups for the same command.
	 */
	public static class PathSegment {
		private char command;
		private final float[] params;

		private PathSegment(char command, float[] params) {
			this.command = command;
			this.params = params;
		}

		/**
		 * Consumes params in groups of nV, so "L1 2 3 4" draws two lines, and writes the final
		 * point and control point back into previousPoint for the next segment. lastCommand is
		 * updated after each group so a repeated smooth command reflects the group before it.
		 */
		private static void applySegment(Path path, float[] previousPoint, char lastCommand, char command, float[] params) {
			int nV;
			float px1, px2, py1, py2, py3, px3;
			float reflectivePointX;
			float reflectivePointY;

			// x,y current point; cpx,cpy last control point
			float x = previousPoint[0];
			float y = previousPoint[1];
			float cpx = previousPoint[2];
			float cpy = previousPoint[3];
			switch (command) {
				// Uppercase 'Z' closes immediately and returns without touching previousPoint.
				case 'Z':
					path.close();
					return;
				case 'A':
					// A 140 240 -47 1 0 760 170
					nV = 7;
					break;
				case 'C':
					nV = 6;
					break;
				case 'L':
				case 'M':
					nV = 2;
					break;
				case 'H':
				case 'V':
					nV = 1;
					break;
				case 'S':
				case 'Q':
					nV = 4;
					break;
				case 'T':
				// Two-value groups are the fallback for 'T' and for every letter not listed above.
				default:
					nV = 2;
			}
			int j = 0;
			while (j < params.length) {

				switch (command) {
					// Arc groups are rx, ry, x-axis rotation in degrees, large-arc flag, sweep
					// flag, end x and end y; each flag is true when nonzero.
					case 'A':
						addArc(path, x, y, params[j + 5], params[j + 6], params[j],
								params[j + 1], params[j + 2], params[j + 3] != 0, params[j + 4] != 0);
						x = params[j + 5];
						y = params[j + 6];
						// After an arc, the control point is reset to the end point.
						cpx = x;
						cpy = y;
						break;
					case 'C':
						px1 =  params[j];
						py1 =  params[j + 1];
						cpx =  params[j + 2];
						cpy =  params[j + 3];
						px3 =  params[j + 4];
						py3 =  params[j + 5];
						path.cubicTo(px1, py1, cpx, cpy, px3, py3);
						x = px3;
						y = py3;
						break;
					case 'c':
						path.rCubicTo(params[j], params[j + 1], params[j + 2], params[j + 3], params[j + 4], params[j + 5]);
						// Relative offsets are added to the start point so absolute positions
						// carry over. From (10,10), "c0 0 5 5 20 0" sets the control point to
						// (15,15) and the current point to (30,10).
						cpx = x +  params[j + 2];
						cpy = y +  params[j + 3];
						x = x +  params[j + 4];
						y = y +  params[j + 5];
						break;
					case 'H':
						path.lineTo(params[j], y);
						x = params[j];
						break;
					case 'h':
						path.rLineTo(params[j], 0);
						x += params[j];
						break;
					case 'V':
						path.lineTo(x, params[j]);
						y = params[j];
						break;
					case 'v':
						path.rLineTo(0, params[j]);
						y += params[j];
						break;
					case 'z':
					case 'Z':
						path.close();
						break;
					case 'L':
						// When the whole list holds one value, that value is taken as y and x is
						// set to 0.
						if (params.length == 1) {
							y = params[j];
							x = 0;
						} else {
							x = params[j];
							y = params[j + 1];
						}
						path.lineTo(x, y);
						break;
					case 'M':
						x = params[j];
						y = params[j + 1];
						path.moveTo(x, y);
						break;
					case 'm':
						x = x + params[j];
						y = y + params[j + 1];

						path.rMoveTo(params[j], params[j + 1]);
						break;
					case 'l':
						x = x + params[j];
						y = y + params[j + 1];
						path.rLineTo(params[j], params[j + 1]);
						break;
					case 'q':
						px1 = x + params[j];
						py1 = y + params[j + 1];
						px2 = x + params[j + 2];
						py2 = y + params[j + 3];
						path.rQuadTo(params[j], params[j + 1],
								params[j + 2], params[j + 3]);
						cpx = px1;
						cpy = py1;
						x = px2;
						y = py2;
						break;
					case 't': {
						// The reflection is kept as a relative offset from the current point. With
						// x = 10 and cpx = 6 the offset is 4, placing the control point at 14.
						if (lastCommand == 'q' || lastCommand == 't' || lastCommand == 'Q' || lastCommand == 'T') {
							reflectivePointX = x - cpx;
							reflectivePointY = y - cpy;
						} else {
							reflectivePointX = 0;
							reflectivePointY = 0;
						}
						px1 = reflectivePointX + x;
						py1 = reflectivePointY + y;
						px3 = x + params[j];
						py3 = y + params[j + 1];
						path.rQuadTo(reflectivePointX, reflectivePointY, params[j], params[j + 1]);
						cpx = px1;
						cpy = py1;
						x = px3;
						y = py3;
						break;
					}
					case 's': {
						// The two offsets are stored crosswise and swapped back into px1/py1, so
						// the first control offset is (x - cpx, y - cpy).
						if (lastCommand == 'c' || lastCommand == 's' || lastCommand == 'C' || lastCommand == 'S') {
							reflectivePointX = y - cpy;
							reflectivePointY = x - cpx;
						} else {
							reflectivePointX = 0;
							reflectivePointY = 0;
						}

						px2 = params[j];
						py2 = params[j + 1];
						px1 = reflectivePointY;
						py1 = reflectivePointX;
						path.rCubicTo(px1, py1, px2, py2, params[j + 2], params[j + 3]);
						cpx = x + params[j];
						cpy = y + params[j + 1];
						x = x + params[j + 2];
						y = y + params[j + 3];
						break;
					}
					case 'Q':
						px1 = params[j];
						py1 = params[j + 1];
						px2 = params[j + 2];
						py2 = params[j + 3];
						path.quadTo(px1, py1, px2, py2);
						cpx = px1;
						cpy = py1;
						x = px2;
						y = py2;
						break;
					case 'T': //reflective of last control point at current point
						//check for last command to be q,t or t,Q
						if (lastCommand == 'q' || lastCommand == 't' || lastCommand == 'Q' || lastCommand == 'T') {
							// Reflects the last control point about the current point. With x = 10
							// and cpx = 6 this gives 14. Without a preceding quadratic, the
							// control point is the current point itself.
							reflectivePointX = x * 2 - cpx;
							reflectivePointY = y * 2 - cpy;
						} else {
							reflectivePointX = x;
							reflectivePointY = y;
						}
						px1 = reflectivePointX;
						py1 = reflectivePointY;
						px2 = params[j];
						py2 = params[j + 1];
						path.quadTo(reflectivePointX, reflectivePointY, params[j], params[j + 1]);
						cpx = px1;
						cpy = py1;
						x = px2;
						y = py2;
						break;
					case 'S': { //reflective of last control point at current point
						//check for last command to be c,s or s,C

						if (lastCommand == 'c' || lastCommand == 's' || lastCommand == 'C' || lastCommand == 'S') {
							// The same reflection as for 'T', but it requires a preceding cubic
							// command.
							reflectivePointX = x * 2 - cpx;
							reflectivePointY = y * 2 - cpy;
						} else {
							reflectivePointX = x;
							reflectivePointY = y;
						}
						px2 = params[j];
						py2 = params[j + 1];
						px1 = reflectivePointX;
						py1 = reflectivePointY;
						px3 = params[j + 2];
						py3 = params[j + 3];
						path.cubicTo(px1, py1, px2, py2, px3, py3);

						cpx = px2;
						cpy = py2;
						x = params[j + 2];
						y = params[j + 3];
						break;
					}
				}
				lastCommand = command;

				j += nV;
			}
			// These four values become the starting state of the next segment.
			previousPoint[0] = x;
			previousPoint[1] = y;
			previousPoint[2] = cpx;
			previousPoint[3] = cpy;
		}

		/**
		 * Splits the signed sweep dTheta into nDegs steps of at most a quarter turn each; for
		 * example, 3π/4 gives ceil(3) = 3 steps of π/4. Each step's control points lie along the
		 * ellipse tangents, (dx,dy) at the start and (sx,sy) at the end, scaled by t2. Each step's
		 * end point and tangent become the next step's start.
		 */
		private static void addArcCurves(Path p,
										 double cx,
										 double cy,
										 double rx,
										 double ry,
										 double pcx,
										 double pcy,
										 double mTheta,
										 double theta,
										 double dTheta) {

			final int nDegs = Math.abs((int) Math.ceil(4 * dTheta / Math.PI));
			double dt2 = dTheta / (double) nDegs;

			double t = theta;
			double sn = Math.sin(t);
			double cn = Math.cos(t);
			double x, y, sx, sy, dx, dy;
			double cmTheta = Math.cos(mTheta);
			double smTheta = Math.sin(mTheta);
			dx = ( -rx * cmTheta * sn) - (ry * smTheta * cn);
			dy = ( -rx * smTheta * sn) + (ry * cmTheta * cn);

			for (int i = 0; i < nDegs; ++i) {
				t += dt2;
				sn = Math.sin(t);
				cn = Math.cos(t);
				x = cx + (rx * cmTheta * cn) - (ry * smTheta * sn);
				y = cy + (rx * smTheta * cn) + (ry * cmTheta * sn);
				sx = (-rx * cmTheta * sn) - (ry * smTheta * cn);
				sy = (-rx * smTheta * sn) + (ry * cmTheta * cn);

				// control point distance for approximating this arc step with a cubic
				final double t4 = Math.tan(dt2 / 2);
				// t2 is the tangent length that makes a cubic closely follow an elliptical arc of
				// angle dt2.
				final double t2 = Math.sin(dt2) * (Math.sqrt(4 + (3 * t4 * t4)) - 1) / 3;
				p.cubicTo((float) (pcx + (dx * t2)), (float) (pcy + (dy * t2)), (float) (x - t2 * sx), (float) (y - t2 * sy), (float) x, (float) y);

				pcx = x;
				pcy = y;
				dx = sx;
				dy = sy;
			}
		}

		/**
		 * Rotates both points by -theta and divides by the radii so the ellipse becomes a unit
		 * circle. The centre then lies at distance sqrt(1 - pl/4) from the chord midpoint, on the
		 * side chosen by the flags. Start angle and sweep are measured there before the centre is
		 * mapped back to path coordinates.
		 */
		private static void addArc(final Path p,
								   float pcx,
								   float pcy,
								   float x,
								   float y,
								   float rx,
								   float ry,
								   float theta,
								   boolean largeArcFlag,
								   boolean sweep) {

			double thr = Math.toRadians(theta);
			double ctr = Math.cos(thr);
			double str = Math.sin(thr);


			double x1 = (ctr * pcx + str * pcy) / rx;
			double y1 = ( -str * pcx + ctr * pcy) / ry;
			double x2 = (ctr * x + str * y) / rx;
			double y2 = ( -str * x + ctr * y) / ry;
			double tdx = x1 - x2;
			double tdy = y1 - y2;
			double cx, cy;

			double ppx = (x1 + x2) / 2;
			double ppy = (y1 + y2) / 2;
			final double pl = (tdx * tdx + tdy * tdy);
			// When the endpoints coincide, no arc is added to the path.
			if (pl == 0) {
				Log.w(TAG, " Points are coincident");
				return;
			}

			final double sc = 1 / pl - 0.25;
			// sc < 0 means the unit-space chord is longer than the diameter 2 (pl > 4). The radii
			// are scaled by the chord length divided by 1.99999 and the arc is retried, so the
			// retried chord is just under 2. For example, pl = 9 scales both radii by about 1.5.
			if (sc < 0) {
				Log.w(TAG, "Points are too far apart " + pl);


				final float ndx = (float) (Math.sqrt(pl) / 1.99999);
				addArc(p, pcx, pcy, x, y, rx * ndx, ry * ndx, theta, largeArcFlag, sweep);
				return;

			}

			final double s = Math.sqrt(sc);
			tdx *= s;
			tdy *= s;
			// The flags pick which side of the chord the centre falls on: equal flags use one
			// perpendicular and different flags use the other.
			if (largeArcFlag == sweep) {
				cx = ppx - tdy;
				cy = ppy + tdx;
			} else {
				cx = ppx + tdy;
				cy = ppy - tdx;
			}

			final double a1 = Math.atan2(y1 - cy, x1 - cx);
			double a2 = Math.atan2(y2 - cy, x2 - cx);
			double dTheta = a2 - a1;
			// Adds or subtracts a full turn so the sweep's sign matches the sweep flag. For
			// example, a2 - a1 = -π/2 with sweep true becomes 3π/2.
			if (sweep != (dTheta >= 0)) {
				if (dTheta > 0) dTheta -= 2 * Math.PI;
				else dTheta += 2 * Math.PI;
			}


			// Undoes the unit-circle scaling and then the rotation to return the centre to path
			// coordinates.
			cx *= rx;
			cy *= ry;

			double tCx = (ctr * cx - str * cy);
			double tCy = (str * cx + ctr * cy);
			cx = tCx;
			cy = tCy;
			addArcCurves(p, cx, cy, rx, ry, pcx, pcy, thr, a1, dTheta);

		}


		/**
		 * State starts at point (0,0) with control point (0,0), and lastCommand starts as 'm', so
		 * a leading smooth curve gets no reflection.
		 */
		public static void drawSegments(PathSegment[] segments, Path path) {
			float[] previousPoint = new float[4]; // x,y and last control point
			char lastCommand = 'm';
			for (int i = 0; i < segments.length; i++) {
				PathSegment segment = segments[i];
				applySegment(path, previousPoint, lastCommand, segment.command, segment.params);
				lastCommand = segments[i].command;
			}
		}
	}

	private static void addSegment(ArrayList<PathSegment> segments,
								   char command,
								   float[] floatArray) {


		PathSegment segment = new PathSegment(command, floatArray);
		segments.add(segment);

	}

	/**
	 * Scanning starts at index 1 because index 0 is taken as the first command letter. A lone
	 * letter at the very end is added with no parameters; for "M1 2Z" this yields segments "M1 2"
	 * and "Z". Returns null only for null input.
	 */
	public static PathSegment[] parse(String svgPath) {


		if (svgPath == null)
			return null;


		int scanStart = 1;
		int scanStartOld = 0;
		ArrayList<PathSegment> PathSegmentArray = new ArrayList<>();


		while (scanStart < svgPath.length()) {
			// Each segment runs from one command letter to just before the next.
			scanStart = nextCommandIndex(svgPath, scanStart);
			String segmentString = svgPath.substring(scanStartOld, scanStart);


			 float[] floatArray = parseParams(segmentString);

			char contourDirective = segmentString.charAt(0);
			addSegment(PathSegmentArray, contourDirective, floatArray);
			scanStartOld = scanStart;
			scanStart++;
		}
		// length is 1 only when the loop ended just after a letter found at the last index. When
		// the last segment ran to the end of the string, scanStartOld equals the string length,
		// and the second test excludes that case.
		int length = scanStart - scanStartOld;
		if ((length == 1) && (scanStartOld < svgPath.length())) {
			addSegment(PathSegmentArray, svgPath.charAt(scanStartOld), new float[0]);
		}

		return PathSegmentArray.toArray(new PathSegment[PathSegmentArray.size()]);

	}


	/**
	 * Returns the earliest space or comma at or after start, or -1 when neither occurs.
	 */
	private static int indexOfSeparator(String string, int start) {
		int space = string.indexOf(' ', start);
		int comma = string.indexOf(',', start);
		if (space == -1) return comma;
		if (comma == -1) return space;
		return Math.min(comma, space);

	}

	/**
	 * Splits the text after the command letter on spaces and commas and skips empty pieces from
	 * repeated separators; "L10,20 30" gives [10, 20, 30]. The buffer is sized to the segment
	 * length, which leaves room because each number takes at least one character, and it is
	 * trimmed to the count found. A NumberFormatException from a piece is logged with the segment
	 * text and rethrown.
	 */
	private static float[] parseParams(String segmentString) {
		int cordX =0;
		int splitPos = 0;
		if ( segmentString.charAt(0) == 'Z' ) {
			return new float[0] ;
		}

		try {
			float[] floatArray = new float[ segmentString.length() ];

			splitPos = 1;
			  int indexSep;
			do {
				indexSep= indexOfSeparator(segmentString, splitPos);
				if (indexSep < 0)
					break;
				if (splitPos < indexSep){
					 String cord = segmentString.substring(splitPos, indexSep);
					floatArray[ cordX ] = FloatParser.parse(cord);
					cordX++;
				}

				splitPos = indexSep + 1;
			} while (true);
			if (splitPos < segmentString.length()) {
				String cord = segmentString.substring(splitPos, segmentString.length());
				floatArray[ cordX ] = FloatParser.parse(cord);
				cordX++;
			}
			return Arrays.copyOf(floatArray, cordX );
		} catch (NumberFormatException e) {
			Log.e(TAG, "error in parsing \"" + segmentString + "\"");
			throw e;
		}
	}

	/**
	 * Callers pass an index just past the current segment's letter so that letter isn't found
	 * again.
	 */
	private static int nextCommandIndex(String string, int start) {
		int i = start;
		for (; i < string.length(); i++) {
			char c = string.charAt(i);
			// True for 'A' through 'Z' and 'a' through 'z' but 'e', which is an exponent in numbers.
			if ((c - 'A') * (c - 'Z') <= 0 || ((c - 'a') * (c - 'z') <= 0 && c != 'e')) {
				return i;
			}
		}
		// Returns the string length when no command letter remains.
		return i;
	}

	/**
	 * Each call builds a new Path. Null input yields null rather than an empty path.
	 */
	public static Path toPath(String svgPath) {

		Path path = new Path();

		PathSegment[] segments = SvgPathParser.parse(svgPath);

		if (segments != null) {
			PathSegment.drawSegments(segments, path);
			return path;
		}
		return null;
	}

}
