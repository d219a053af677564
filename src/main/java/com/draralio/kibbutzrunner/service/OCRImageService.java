/*
 * Adjusts screenshots taken through the shared Selenium driver so their pixel size matches a
 * target viewport size. Callers grab a page or element capture with the screenshot methods, then
 * pass the file to the matching scale method. The scale method works out target dimensions from
 * the driver's window or from JavaScript, and the private scaler stretches the image into a new
 * PNG file. Every driver lookup goes through the singleton StateService, so a driver must be
 * stored there before any method is called.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.sdk.Element;

import io.appium.java_client.AppiumDriver;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.extern.log4j.Log4j2;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

@Log4j2
public class OCRImageService {

    public File scaleElementImage(Element element, File elementScreenShot) throws IOException {
        log.info("Scaling element image screenshot according to view port");
        WebElement webElement = element.getElement();
        // The target size is what remains of the window past the element's top-left corner. For
        // example, a 1280x800 window with the element at (100, 200) gives a target of 1180x600.
        RemoteWebDriver driver = getRemoteWebDriver();
        Point elementLocation = webElement.getLocation();
        Dimension viewportSize = driver.manage().window().getSize();
        int viewportHeight = viewportSize.getHeight() - elementLocation.getY();
        int viewportWidth = viewportSize.getWidth() - elementLocation.getX();
        return scaleImage(elementScreenShot, viewportWidth, viewportHeight);
    }

    public File scalePageImage(File screenshot) throws IOException {
        log.info("Scaling image screenshot according to view port");
        RemoteWebDriver remoteWebDriver = getRemoteWebDriver();
        // Appium sessions are returned untouched, so no JavaScript is run against native contexts
        // and no new file is written.
        if (remoteWebDriver instanceof AppiumDriver) {
            return screenshot;
        }
        // Selenium returns whole JavaScript numbers as Long, which the cast relies on. For
        // example, a 2560x1600 capture with a 1280x800 inner viewport is halved in each direction.
        long viewportHeight = (Long) remoteWebDriver.executeScript("return window.innerHeight;");
        long viewportWidth = (Long) remoteWebDriver.executeScript("return window.innerWidth;");
        return scaleImage(screenshot, viewportWidth, viewportHeight);
    }

    /**
     * The image is stretched to exactly the given size, with no aspect-ratio preservation, and the
     * result is written as a new file rather than over the input.
     */
    private File scaleImage(File screenshot, long viewportWidth, long viewportHeight) throws IOException {
        log.info("Scaling image screenshot according to view port width and height");
        log.info("Viewport width: {}", viewportWidth);
        log.info("Viewport height: {}", viewportHeight);
        BufferedImage image = ImageIO.read(screenshot);
        int height = image.getHeight();
        int width = image.getWidth();
        log.info("Screenshot height: {}", height);
        log.info("Screenshot width: {}", width);
        // TYPE_INT_RGB has no alpha channel, so any transparency in the source is flattened. The
        // long sizes are narrowed to int here.
        BufferedImage scaledImage = new BufferedImage((int) viewportWidth, (int) viewportHeight, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = scaledImage.createGraphics();
        // A null observer is enough because ImageIO.read returns a fully loaded image.
        graphics.drawImage(image, 0, 0, (int) viewportWidth, (int) viewportHeight, null);
        graphics.dispose();
        // The file name is relative, so it lands in the process working directory, and the
        // millisecond timestamp keeps successive files apart.
        File scaledScreenshot = new File("scaled_screenshot_" + System.currentTimeMillis() + ".png");
        ImageIO.write(scaledImage, "png", scaledScreenshot);
        log.info("Scaled height: {}", scaledImage.getHeight());
        log.info("Scaled width: {}", scaledImage.getWidth());
        return scaledScreenshot;
    }


    public File getPageScreenShot() {
        log.info("Taking page Screenshot using remoteWebDriver");
        RemoteWebDriver driver = getRemoteWebDriver();
        return driver.getScreenshotAs(OutputType.FILE);
    }

    public File getElementScreenShot(Element element) throws IOException {
        log.info("Taking element Screenshot using remoteWebDriver");
        WebElement webElement = element.getElement();
        return webElement.getScreenshotAs(OutputType.FILE);
    }

    private RemoteWebDriver getRemoteWebDriver() {
        return StateService.getInstance().getRemoteWebDriver();
    }

}
