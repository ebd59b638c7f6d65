// Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid): a small SVG reader for simple floor maps.
// It records an android.graphics.Picture the size of the root's width/height (or viewBox) from svg, g and a
// (with transform), path, rect, line, polyline, polygon, circle, ellipse and text, with fill, stroke,
// stroke-width, opacity, font-size and text-anchor given as attributes or in style. Path arcs are drawn as
// straight lines to their end point; other elements (defs, image, gradients, CSS) are left out.
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SVGParser {

	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Pattern PATH_TOKEN = Pattern.compile("[A-Za-z]|" + NUMBER.pattern());
	private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

	/** Style in force on an element: inherited from its parent, changed by its own attributes. */
	private static class Style {
		Integer fill = Color.BLACK;
		Integer stroke;
		float strokeWidth = 1;
		float opacity = 1;
		float fontSize = 16;
		String anchor = "start";

		Style copy() {
			Style s = new Style();
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			s.opacity = opacity;
			s.fontSize = fontSize;
			s.anchor = anchor;
			return s;
		}
	}

	public static SVG getSVGFromString(String svg) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// no network: an SVG's DOCTYPE is read as empty
					return new InputSource(new StringReader(""));
				}
			});
			root = builder.parse(new InputSource(new StringReader(svg))).getDocumentElement();
		} catch (Exception e) {
			// Any parser or reader failure surfaces here as an IllegalArgumentException, whereas
			// svg-android's getSVGFromString throws its own SVGParseException, so a caller that
			// catches only SVGParseException will not catch this one.
			throw new IllegalArgumentException("not an SVG document", e);
		}
		float[] box = numbers(root.getAttribute("viewBox"));
		float width = length(root.getAttribute("width"), box.length == 4 ? box[2] : 0);
		float height = length(root.getAttribute("height"), box.length == 4 ? box[3] : 0);
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(Math.round(width), Math.round(height));
		if (box.length == 4 && box[2] > 0 && box[3] > 0) {
			canvas.scale(width / box[2], height / box[3]);
			canvas.translate(-box[0], -box[1]);
		}
		children(canvas, root, new Style());
		picture.endRecording();
		return new SVG(picture);
	}

	private static void children(Canvas canvas, Element parent, Style style) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				element(canvas, (Element) nodes.item(i), style);
			}
		}
	}

	private static void element(Canvas canvas, Element e, Style inherited) {
		String name = e.getTagName();
		int colon = name.indexOf(':');
		if (colon >= 0) {
			name = name.substring(colon + 1);
		}
		Style style = style(e, inherited);
		canvas.save();
		transform(canvas, e.getAttribute("transform"));
		if (name.equals("g") || name.equals("a") || name.equals("svg")) {
			children(canvas, e, style);
		} else if (name.equals("text")) {
			Paint paint = paint(style.fill, style, Paint.Style.FILL);
			if (paint != null) {
				paint.setTextSize(style.fontSize);
				paint.setTextAlign("middle".equals(style.anchor) ? Paint.Align.CENTER
						: "end".equals(style.anchor) ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(e.getTextContent().trim(), num(e, "x"), num(e, "y"), paint);
			}
		} else {
			Path path = shape(name, e);
			if (path != null) {
				Paint fill = name.equals("line") ? null : paint(style.fill, style, Paint.Style.FILL);
				if (fill != null) {
					canvas.drawPath(path, fill);
				}
				Paint stroke = paint(style.stroke, style, Paint.Style.STROKE);
				if (stroke != null) {
					stroke.setStrokeWidth(style.strokeWidth);
					canvas.drawPath(path, stroke);
				}
			}
		}
		canvas.restore();
	}

	private static Path shape(String name, Element e) {
		Path path = new Path();
		if (name.equals("path")) {
			path(path, e.getAttribute("d"));
		} else if (name.equals("rect")) {
			RectF r = new RectF(num(e, "x"), num(e, "y"), num(e, "x") + num(e, "width"), num(e, "y") + num(e, "height"));
			float rx = num(e, "rx"), ry = num(e, "ry");
			if (rx > 0 || ry > 0) {
				path.addRoundRect(r, rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
			} else {
				path.addRect(r, Path.Direction.CW);
			}
		} else if (name.equals("line")) {
			path.moveTo(num(e, "x1"), num(e, "y1"));
			path.lineTo(num(e, "x2"), num(e, "y2"));
		} else if (name.equals("polyline") || name.equals("polygon")) {
			float[] p = numbers(e.getAttribute("points"));
			for (int i = 0; i + 1 < p.length; i += 2) {
				if (i == 0) {
					path.moveTo(p[i], p[i + 1]);
				} else {
					path.lineTo(p[i], p[i + 1]);
				}
			}
			if (name.equals("polygon")) {
				path.close();
			}
		} else if (name.equals("circle")) {
			path.addCircle(num(e, "cx"), num(e, "cy"), num(e, "r"), Path.Direction.CW);
		} else if (name.equals("ellipse")) {
			float cx = num(e, "cx"), cy = num(e, "cy"), rx = num(e, "rx"), ry = num(e, "ry");
			path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
		} else {
			return null;
		}
		return path;
	}

	/** Path data: M L H V C S Q T A Z, absolute and relative. */
	private static void path(Path path, String d) {
		Matcher m = PATH_TOKEN.matcher(d);
		List<String> tokens = new ArrayList<String>();
		while (m.find()) {
			tokens.add(m.group());
		}
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		char cmd = 'M', last = ' ';
		int i = 0;
		while (i < tokens.size()) {
			String t = tokens.get(i);
			if (Character.isLetter(t.charAt(0))) {
				cmd = t.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					path.close();
					x = startX;
					y = startY;
					last = cmd;
					continue;
				}
			}
			boolean rel = Character.isLowerCase(cmd);
			float ox = rel ? x : 0, oy = rel ? y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				x = ox + f(tokens, i++);
				y = oy + f(tokens, i++);
				path.moveTo(x, y);
				startX = x;
				startY = y;
				cmd = rel ? 'l' : 'L';
				break;
			case 'L':
				x = ox + f(tokens, i++);
				y = oy + f(tokens, i++);
				path.lineTo(x, y);
				break;
			case 'H':
				x = ox + f(tokens, i++);
				path.lineTo(x, y);
				break;
			case 'V':
				y = oy + f(tokens, i++);
				path.lineTo(x, y);
				break;
			case 'C':
			case 'S': {
				float x1, y1;
				if (Character.toUpperCase(cmd) == 'C') {
					x1 = ox + f(tokens, i++);
					y1 = oy + f(tokens, i++);
				} else {
					boolean smooth = "CcSs".indexOf(last) >= 0;
					x1 = smooth ? 2 * x - ctrlX : x;
					y1 = smooth ? 2 * y - ctrlY : y;
				}
				ctrlX = ox + f(tokens, i++);
				ctrlY = oy + f(tokens, i++);
				x = ox + f(tokens, i++);
				y = oy + f(tokens, i++);
				path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
				break;
			}
			case 'Q':
			case 'T':
				if (Character.toUpperCase(cmd) == 'Q') {
					ctrlX = ox + f(tokens, i++);
					ctrlY = oy + f(tokens, i++);
				} else {
					boolean smooth = "QqTt".indexOf(last) >= 0;
					ctrlX = smooth ? 2 * x - ctrlX : x;
					ctrlY = smooth ? 2 * y - ctrlY : y;
				}
				x = ox + f(tokens, i++);
				y = oy + f(tokens, i++);
				path.quadTo(ctrlX, ctrlY, x, y);
				break;
			case 'A':
				i += 5;
				x = ox + f(tokens, i++);
				y = oy + f(tokens, i++);
				path.lineTo(x, y);
				break;
			default:
				i++;
			}
			last = cmd;
		}
	}

	private static float f(List<String> tokens, int i) {
		return i < tokens.size() ? Float.parseFloat(tokens.get(i)) : 0;
	}

	private static void transform(Canvas canvas, String value) {
		Matcher m = TRANSFORM.matcher(value);
		while (m.find()) {
			float[] a = numbers(m.group(2));
			String op = m.group(1);
			if (op.equals("translate") && a.length >= 1) {
				canvas.translate(a[0], a.length > 1 ? a[1] : 0);
			} else if (op.equals("scale") && a.length >= 1) {
				canvas.scale(a[0], a.length > 1 ? a[1] : a[0]);
			} else if (op.equals("rotate") && a.length >= 1) {
				canvas.rotate(a[0], a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
			} else if (op.equals("matrix") && a.length == 6) {
				Matrix matrix = new Matrix();
				matrix.setValues(new float[] { a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1 });
				canvas.concat(matrix);
			}
		}
	}

	private static Style style(Element e, Style inherited) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : new String[] { "fill", "stroke", "stroke-width", "opacity", "font-size", "text-anchor" }) {
			if (e.hasAttribute(key)) {
				values.put(key, e.getAttribute(key));
			}
		}
		for (String part : e.getAttribute("style").split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				values.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
			}
		}
		Style s = inherited.copy();
		if (values.containsKey("fill")) {
			s.fill = color(values.get("fill"), s.fill);
		}
		if (values.containsKey("stroke")) {
			s.stroke = color(values.get("stroke"), s.stroke);
		}
		if (values.containsKey("stroke-width")) {
			s.strokeWidth = length(values.get("stroke-width"), s.strokeWidth);
		}
		if (values.containsKey("opacity")) {
			s.opacity *= length(values.get("opacity"), 1);
		}
		if (values.containsKey("font-size")) {
			s.fontSize = length(values.get("font-size"), s.fontSize);
		}
		if (values.containsKey("text-anchor")) {
			s.anchor = values.get("text-anchor");
		}
		return s;
	}

	/** "none" gives null (nothing painted); a value that can't be read keeps the inherited colour. */
	private static Integer color(String value, Integer inherited) {
		value = value.trim();
		if (value.equals("none")) {
			return null;
		}
		try {
			if (value.startsWith("rgb(")) {
				float[] c = numbers(value);
				return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
			}
			if (value.length() == 4 && value.charAt(0) == '#') {
				value = new String(new char[] { '#', value.charAt(1), value.charAt(1), value.charAt(2), value.charAt(2),
						value.charAt(3), value.charAt(3) });
			}
			return Color.parseColor(value);
		} catch (RuntimeException e) {
			return inherited;
		}
	}

	private static Paint paint(Integer color, Style style, Paint.Style kind) {
		if (color == null) {
			return null;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(kind);
		paint.setColor(color);
		paint.setAlpha(Math.round(Color.alpha(color) * style.opacity));
		return paint;
	}

	private static float num(Element e, String name) {
		return length(e.getAttribute(name), 0);
	}

	/** The leading number of a length such as "12", "12.5px"; the fallback when there is none. */
	private static float length(String value, float fallback) {
		Matcher m = NUMBER.matcher(value == null ? "" : value);
		return m.find() ? Float.parseFloat(m.group()) : fallback;
	}

	private static float[] numbers(String value) {
		Matcher m = NUMBER.matcher(value == null ? "" : value);
		List<Float> list = new ArrayList<Float>();
		while (m.find()) {
			list.add(Float.parseFloat(m.group()));
		}
		float[] a = new float[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}
}
