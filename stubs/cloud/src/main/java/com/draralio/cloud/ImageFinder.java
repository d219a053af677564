// Stand-in for the cloud API's image search: a plain pixel comparison of a reference image with
// every place of the same size in a base image.
package com.draralio.cloud;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class ImageFinder {

  /**
   * Finds the occurrence-th place, in reading order and not overlapping an earlier one, whose
   * similarity (normalized cross-correlation of the grey levels) is at least threshold.
   */
  static Map<String, Object> find(String baseImage, String refImage, double threshold, int occurrence) throws IOException {
    int[][] base = grey(read(baseImage));
    int[][] ref = grey(read(refImage));
    int height = ref.length;
    int width = ref[0].length;
    List<Rectangle> found = new ArrayList<>();
    for (int y = 0; y + height <= base.length; y++) {
      for (int x = 0; x + width <= base[0].length; x++) {
        Rectangle place = new Rectangle(x, y, width, height);
        if (found.stream().noneMatch(place::intersects) && similarity(base, ref, x, y) >= threshold) {
          found.add(place);
          if (found.size() == occurrence) {
            return Map.of("isFound", true, "x1", x, "y1", y, "x2", x + width, "y2", y + height);
          }
        }
      }
    }
    return Map.of("isFound", false);
  }

  private static double similarity(int[][] base, int[][] ref, int left, int top) {
    int count = ref.length * ref[0].length;
    double baseSum = 0;
    double refSum = 0;
    for (int y = 0; y < ref.length; y++) {
      for (int x = 0; x < ref[0].length; x++) {
        baseSum += base[top + y][left + x];
        refSum += ref[y][x];
      }
    }
    double baseMean = baseSum / count;
    double refMean = refSum / count;
    double product = 0;
    double baseSquares = 0;
    double refSquares = 0;
    for (int y = 0; y < ref.length; y++) {
      for (int x = 0; x < ref[0].length; x++) {
        double b = base[top + y][left + x] - baseMean;
        double r = ref[y][x] - refMean;
        product += b * r;
        baseSquares += b * b;
        refSquares += r * r;
      }
    }
    if (baseSquares == 0 || refSquares == 0) {
      // A flat place matches only a flat reference of the same grey.
      return baseSquares == refSquares && baseMean == refMean ? 1 : 0;
    }
    return product / Math.sqrt(baseSquares * refSquares);
  }

  private static int[][] grey(BufferedImage image) {
    int[][] grey = new int[image.getHeight()][image.getWidth()];
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        int rgb = image.getRGB(x, y);
        grey[y][x] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
      }
    }
    return grey;
  }

  /** A URL or a file path. */
  private static BufferedImage read(String location) throws IOException {
    return location.startsWith("http") ? ImageIO.read(URI.create(location).toURL()) : ImageIO.read(new File(location));
  }
}
