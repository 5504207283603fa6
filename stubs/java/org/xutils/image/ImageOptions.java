/*
 * Stand-in for xUtils 3's ImageOptions (not served by any registry): the size a bound picture is
 * shrunk to fit and the radius of its round corners, both in pixels, made with the Builder.
 */
package org.xutils.image;

public class ImageOptions {

	private int width;
	private int height;
	private int radius;

	private ImageOptions() {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Only size and radius; xUtils 3's Builder also sets loading and failure pictures, crop and
	 * more.
	 */
	public static class Builder {

		private final ImageOptions options = new ImageOptions();

		public Builder setSize(int width, int height) {
			options.width = width;
			options.height = height;
			return this;
		}

		public Builder setRadius(int radius) {
			options.radius = radius;
			return this;
		}

		public ImageOptions build() {
			return options;
		}
	}
}
